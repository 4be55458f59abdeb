/*
 * Lombok's @Data generates accessors, equals, hashCode and toString for this response object,
 * which holds one extension field's definition and a Boolean result.
 */
package cn.rensatro.swap.sdk.response;

import lombok.Data;

/**
 * 返回的任务档案扩展字段结果
 */
@Data
public class TaskArchiveExtendResult {
    // 中文名
    private String chineseName;
    // 英文名
    private String englishName;
    // 类型
    private String fieldType;
    /**
     * Name of the field type, paired with the fieldType value above.
     */
    private String fieldTypeStr;
    // 长度
    private Integer fieldLength;
    // 必要性
    private String necessity;
    // 必要性名称
    private String necessityStr;
    // 结果
    private Boolean result;
}
