/*
 * Carries one batch's validation outcome: the check id, the overall result, every individual check
 * result, and the user and system that ran it. Lombok generates accessors, equals, hashCode and
 * toString.
 */
package cn.rensatro.swap.sdk.validator.common.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * @Description: 批次数据校验结果
 */
@Data
public class BatchDataResultDTO implements Serializable {
    /**
     * 做check的Id
     */
    private String validatorResultId;
    /**
     * check的总结果
     */
    private ValidatorCheckResultDTO validatorCheckResultDTO;
    /**
     * check的结果列表,记录所有对此包数据的校验结果(描述)
     */
    private List<CheckResultDTO> checkDTOList;
    /**
     * 做check的创建人
     */
    private String checkUserName;
    /**
     * 做check的创建系统
     */
    private String checkSystem;

    /**
     * Keeps the given list reference itself, so later changes to that list show through this
     * object.
     */
    public BatchDataResultDTO(String validatorResultId, ValidatorCheckResultDTO validatorCheckResultDTO, List<CheckResultDTO> checkDTOList, String checkUserName, String checkSystem) {
        this.validatorResultId = validatorResultId;
        this.validatorCheckResultDTO = validatorCheckResultDTO;
        this.checkDTOList = checkDTOList;
        this.checkUserName = checkUserName;
        this.checkSystem = checkSystem;
    }

    /**
     * Leaves every field null, to be filled through the setters.
     */
    public BatchDataResultDTO() {
    }

}
