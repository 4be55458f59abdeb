/*
 * Captures an element's attrName, xpath and belong attributes at construction and exposes them
 * through getters only; absent attributes come back as null.
 */
package cn.rensatro.swap.sdk.validator.common.help.elementMode;

import org.dom4j.Element;

public class FileAttrMode {
    private String attrName;
    private String xpath;
    private String belong;

    public FileAttrMode(Element element) {
        this.attrName = element.attributeValue("attrName");
        this.xpath = element.attributeValue("xpath");
        this.belong = element.attributeValue("belong");
    }

    public String getAttrName() {
        return attrName;
    }

    public String getBelong() {
        return belong;
    }

    public String getXpath() {
        return xpath;
    }

}
