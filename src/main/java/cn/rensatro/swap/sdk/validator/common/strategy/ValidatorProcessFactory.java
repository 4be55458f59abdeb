package cn.rensatro.swap.sdk.validator.common.strategy;

/**
 * @Description 校验业务处理接口
 **/
public interface ValidatorProcessFactory<R,T> {

    /**
     * 业务数据处理接口，模板方法实现
     */
    R validatorProcess(T data);

}
