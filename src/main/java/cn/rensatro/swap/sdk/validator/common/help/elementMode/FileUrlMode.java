/*
 * Holds the xpath, value and belong attributes of a dom4j element, read once in the constructor,
 * and classifies the entry by whether value is filled.
 */
package cn.rensatro.swap.sdk.validator.common.help.elementMode;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;

public class FileUrlMode {
    private String xpath;
    private String belong;
    private String value;

    public FileUrlMode(Element element) {
        this.xpath = element.attributeValue("xpath");
        this.value = element.attributeValue("value");
        this.belong = element.attributeValue("belong");
    }

    /**
     * True only when value has a non-whitespace character; a missing attribute (null), an empty
     * value or an all-blank value gives false.
     */
    public boolean isBaseUrl() {
        return !StringUtils.isBlank(this.value);
    }

    public String getXpath() {
        return xpath;
    }

    public String getBelong() {
        return belong;
    }

    public String getValue() {
        return value;
    }
}
