/*
 * Reads checkType, checkName and state on top of name and code from a matched "property" element,
 * keeping each as the raw attribute string, or null when absent.
 */
package cn.rensatro.swap.sdk.validator.common.bo;

import org.dom4j.Element;

//检测类型子属性
public class XmlPropertyCheckType extends XmlProperty {
    private String checkType;
    private String checkName;
    private String state;
    @Override
    public void  init(Element  element){
        super.init(element);
        checkType =  element.attributeValue("checkType");
        checkName =  element.attributeValue("checkName");
        state =  element.attributeValue("state");
    }
    public String getCheckType() {
        return checkType;
    }

    public String getCheckName() {
        return checkName;
    }

    public String getState() {
        return state;
    }
}
