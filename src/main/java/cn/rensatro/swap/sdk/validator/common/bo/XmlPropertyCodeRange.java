/*
 * Reads the allowed-values settings and nature of a matched "property" element as raw strings.
 */
package cn.rensatro.swap.sdk.validator.common.bo;

import org.dom4j.Element;

public class XmlPropertyCodeRange extends XmlProperty {

    private  String allowedValuesCode;
    private String allowedValues;
    private  String nature;
    private  Boolean allowNull;
    @Override
    public void  init(Element el){
        super.init(el);
        allowedValuesCode =  el.attributeValue("allowedValuesCode");
        allowedValues =  el.attributeValue("allowedValues");
        nature =  el.attributeValue("nature");
        // Boolean.valueOf yields true only for "true" in any letter case; a missing attribute or
        // another value such as "yes" gives false, never null.
        allowNull =  Boolean.valueOf(el.attributeValue("allowNull"));
    }
    public String getAllowedValuesCode() {
        return allowedValuesCode;
    }

    public String getAllowedValues() {
        return allowedValues;
    }

    public String getNature() {
        return nature;
    }

    public Boolean getAllowNull() {
        return allowNull;
    }
}
