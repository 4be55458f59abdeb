package cn.rensatro.swap.sdk.response;

import java.util.List;

import lombok.Data;

/**
 * 管理单位从档案系统导入的任务档案信息
 */
@Data
public class TaskArchiveConfigData {
    // 任务档案信息主键
    private String id;
    // 单位编码
    private String unitCode;
    // 任务名称
    private String taskName;
    // 任务类型
    private String taskType;
    // 档号主所在编号
    private String mainCode;
    // 档号主要所在内容
    private String subCode;
    // 密级
    private String securityClass;
    // 保密期限(年)
    private String secrecyPeriod;
    // 保存期限
    private String retentionPeriod;
    // 可公布的范围
    private String usageRange;
    // 其它
    private String others;
    // 是否允许公布
    private String tolerance;
    // 不允许公布原因
    private String toleranceReason;
    // 档案状态
    private String status;
    // 任务档案配置方式
    private String configMethod;
    // 任务档案所属年度
    private String year;
    // 业务类型
    private String serviceType;
    // 任务档案材料成员列表
    private List<TaskArchiveMaterialData> taskArchiveMaterialList;
    // 任务档案扩展字段
    private List<TaskArchiveExtendData> taskArchiveExtendList;
}
