/*
 * Serializable pair of XML texts holding the four-property check rules and the metadata mapping
 * rules.
 */
package cn.rensatro.swap.sdk.validator.common.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 检测规则
 */
@Data
public class ValidatorRuleDTO implements Serializable {
    private static final long serialVersionUID = -1L;

    /**
     * 四性检测规则xml
     */
    private String checkXml;

    /**
     * 元数据映射规则xml
     */
    private String mappingXml;
}
