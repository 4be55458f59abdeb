package cn.rensatro.swap.sdk.validator.common.dto;

import lombok.Data;

/**
 * @Description: 校验任务实体dto
 */
@Data
public class ValidatorTaskDTO {
    //校验数据表对象
    private ValidatorRuleDTO validatorRuleDTO;

    //校验结果表对象
    private ValidatorCheckResultDTO validatorCheckResultDTO;
}
