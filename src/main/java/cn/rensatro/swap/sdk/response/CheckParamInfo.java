package cn.rensatro.swap.sdk.response;

import lombok.Data;

/**
 * 前置检查参数
 *
 */
@Data
public class CheckParamInfo {

    /**
     * 单位代码
     */
    private String unitCode;

    /**
     * 目录分类代码
     */
    private String taskTypeCode;

    /**
     * 全宗号
     */
    private String creditName;

    /**
     * 目录名称
     */
    private String taskName;

    /**
     * 保管期限
     */
    private String retentionPeriod;
}
