package cn.rensatro.swap.sdk.response;

import java.util.Date;

import lombok.Data;

/**
 * 电子凭证公共字段
 *
 */
@Data
public class CommonFiledData {

    /**
     * 电子文档路径
     */
    private String documentFilePath;

    /**
     * 文档编号
     */
    private String documentNumber;

    /**
     * 密级
     */
    private String securityClassification;

    /**
     * 保密期限
     */
    private String secrecyPeriod;


    /**
     * 归档任务名称
     */
    private String taskName;

    /**
     * 任务代码
     */
    private String taskCode;

    /**
     * 业务编码
     */
    private String businessCode;

    /**
     * 部门编码
     */
    private String departmentCode;

    /**
     * 部门名称
     */
    private String departmentName;

    /**
     * 保存期限
     */
    private String retentionPeriod;

    /**
     * 信息系统说明
     */
    private String informationSystemDescription;

    /**
     * 归档时间
     */
    private Date archiveTime;

    /**
     * 服务类型
     */
    private String serviceType;


}
