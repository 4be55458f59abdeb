package cn.rensatro.swap.sdk.command;

import lombok.Data;

import java.util.List;

/**
 * 档案配置信息
 */
@Data
public class ArchiveConfigInfo {

    /**
     * 任务类型
     */
    private String taskType;

    /**
     * 任务名字
     */
    private String taskName;

    /**
     * 任务编码
     */
    private String taskCode;

    /**
     * 任务版本
     */
    private String taskVersion;

    /**
     * 业务编码
     */
    private String businessCode;

    /**
     * 业务扩展编码
     */
    private String businessExtendedCode;

    /**
     * 部门/区域 编码
     */
    private String departmentCode;

    /**
     * 部门/区域 名称
     */
    private String departmentName;

    /**
     * 保存期限
     */
    private String retentionPeriod;

    /**
     * 缺失归档
     */
    private List<MissingArchive> missingArchive;

    /**
     * 归档事项
     */
    private List<FilingRange> filingRanges;

    /**
     * 归档目录
     */
    private List<ArchiveFile> archiveFiles;
}
