/*
 * Pairs a validator result with a package check result, plus the checking user and system, in one
 * serializable Lombok bean whose fields start null.
 */
package cn.rensatro.swap.sdk.validator.common.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DataResultDTO implements Serializable {

    private ValidatorCheckResultDTO validatorCheckResultDTO;

    private CheckResultDTO checkResultDTO;

    /**
     * 校验人
     */
    private String checkUserName;

    /**
     * 校验系统
     */
    private String checkSystem;

}
