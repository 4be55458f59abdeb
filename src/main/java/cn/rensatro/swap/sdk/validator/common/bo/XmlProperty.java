/*
 * Base holder for a validation element's name and code; getProperty gives the tag name
 * ElementHolder matches, "property" unless a subclass overrides it.
 */
package cn.rensatro.swap.sdk.validator.common.bo;

import org.dom4j.Element;

//存放校验时各种简单的属性  包含 name 和 code 以及匹配的 properties
public class XmlProperty {
    private String name;
    private String code;
    public void init(Element element){
        name = element.attributeValue("name");
        code = element.attributeValue("code");
    }
    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getProperty(){
        return "property";
    }
}
