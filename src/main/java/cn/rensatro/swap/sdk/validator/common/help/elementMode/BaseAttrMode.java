/*
 * Reads five attributes (code, name, xpath, belong, text) off a dom4j element once in the
 * constructor and exposes them read-only; with no setters, values never change after construction.
 */
package cn.rensatro.swap.sdk.validator.common.help.elementMode;

import org.dom4j.Element;

public class BaseAttrMode {

    private String code;
    private String name;
    private String xpath;
    private String belong;
    private String text;

    /**
     * An attribute missing from the element leaves its field null, since dom4j returns null for an
     * absent attribute.
     */
    public BaseAttrMode(Element element) {
        this.code = element.attributeValue("code");
        this.name = element.attributeValue("name");
        this.xpath = element.attributeValue("xpath");
        this.belong = element.attributeValue("belong");
        this.text = element.attributeValue("text");
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getXpath() {
        return xpath;
    }

    public String getBelong() {
        return belong;
    }

    public String getText() {
        return text;
    }
}
