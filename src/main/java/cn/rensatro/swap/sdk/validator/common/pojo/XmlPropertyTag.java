package cn.rensatro.swap.sdk.validator.common.pojo;

import lombok.Data;

/**
 * 条件检测中的字段标签
 */
@Data
public class XmlPropertyTag {
    /**
     * 名称
     */
    private String name;
    /**
     * 标题
     */
    private String title;
    /**
     * 字段编码
     */
    private String code;
}
