/*
 * Carries the answer to a validation request: the package path, the result ids, an overall result
 * string and a nested report.
 */
package cn.rensatro.swap.sdk.validator.common.dto;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class ValidatorResponseDTO implements Serializable {
    /**
     * Serializing an instance also serializes the nested report field.
     */
    private static final long serialVersionUID = 2738805781933510238L;
    /**
     * 文件路径
     */
     private String dataPackagePath;

     /**
      * 校验结果id
      */
    private String checkResultId;

    /**
     * 数据包结果id
     */
    private String dataPackageResultId;

    /**
     * 总体校验结果
     */
    private String chekResult;

    /**
     * 校验报告
     */
    private OneCheckArchiveReportDTO oneCheckArchiveReportDTO;

}
