/*
 * Keeps the regex and type attributes of a matched "property" element as raw strings, without
 * compiling the pattern.
 */
package cn.rensatro.swap.sdk.validator.common.bo;

import org.dom4j.Element;

//正则匹配属性
public class XmlPropertyRegex extends XmlProperty {
    private String regex;
    private String type;
    @Override
    public void  init(Element  element ) {
        super.init(element);
        regex = element.attributeValue("regex");
        type = element.attributeValue("type");

    }
    public String getRegex() {
        return regex;
    }

    public String getType() {
        return type;
    }
}
