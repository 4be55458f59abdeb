/*
 * Unchecked exception that carries five values alongside its message: the archiving request, an
 * error code, the name of the failing step, an optional ledger status and optional extra data, all
 * exposed through Lombok getters.
 */
package cn.rensatro.swap.sdk.exception;

import cn.rensatro.swap.sdk.command.CollectArchivingParam;

import lombok.Getter;

/**
 * 归档流程环节异常，携带出错环节、错误码及账本状态
 */
@Getter
public class ProcessException extends RuntimeException {

    /**
     * 归档请求参数
     */
    private final CollectArchivingParam param;

    /**
     * 错误码
     */
    private final String code;

    /**
     * 出错环节名称
     */
    private final String stepName;

    /**
     * 账本状态，无账本状态时为null
     */
    private final Integer itemStatus;

    /**
     * 异常数据
     */
    private final Object resultData;

    /**
     * Shorter form for failures that have no extra data; it delegates with resultData set to null.
     */
    public ProcessException(CollectArchivingParam param, String code, String stepName, Integer itemStatus, String message) {
        this(param, code, stepName, itemStatus, message, null);
    }

    public ProcessException(CollectArchivingParam param, String code, String stepName, Integer itemStatus, String message,
                            Object resultData) {
        super(message);
        this.param = param;
        this.code = code;
        this.stepName = stepName;
        this.itemStatus = itemStatus;
        this.resultData = resultData;
    }
}
