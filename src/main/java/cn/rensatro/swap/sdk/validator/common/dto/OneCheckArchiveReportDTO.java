/*
 * Serializable report of one archive check that holds the data package's id and title, the
 * checker, pass or fail, and start, end and duration kept as strings, with ResultInfoDTO entries
 * grouped into authenticity, completeness, availability, safety and custom lists. Lombok generates
 * the accessors, equals, hashCode and toString.
 */
package cn.rensatro.swap.sdk.validator.common.dto;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-args constructor takes the fields in declaration order, so reordering them changes the
 * parameter order for every caller.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class OneCheckArchiveReportDTO implements Serializable {
    private static final long serialVersionUID = -7167979943407615327L;

    /**
     * 数据包唯一标识
     */
    private String dataSymbol;

    /**
     * 数据包名称
     */
    private String title;

    /**
     * 校验人
     */
    private String validatorCreator;

    /**
     * 校验结果
     */
    private Boolean success;

    /**
     * 校验开始时间
     */
    private String checkStartTime;

    /**
     * 校验结束时间
     */
    private String checkEndTime;

    /**
     * 校验持续时间
     */
    private String continueTime;

    /**
     * 真实性列表
     */
    private List<ResultInfoDTO> authenticityList;

    /**
     * 完整性列表
     */
    private List<ResultInfoDTO> completenessList;

    /**
     * 可用性列表
     */
    private List<ResultInfoDTO> availabilityList;

    /**
     * 安全性列表
     */
    private List<ResultInfoDTO> safetyList;

    /**
     * 自定义校验列表
     */
    private List<ResultInfoDTO> customList;
}
