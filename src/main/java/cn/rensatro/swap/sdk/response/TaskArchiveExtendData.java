package cn.rensatro.swap.sdk.response;

import lombok.Data;

/**
 * 任务档案扩展字段信息
 */
@Data
public class TaskArchiveExtendData {
    // 材料配置id
    private String materialConfigId;
    // 中文名
    private String chineseName;
    // 英文名
    private String englishName;
    // 字段类型
    private String fieldType;
    // 字段类型名称
    private String fieldTypeStr;
    // 字段长度
    private Integer fieldLength;
    // 必要性
    private String necessity;
    // 必要性名称
    private String necessityStr;
}
