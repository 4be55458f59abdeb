/*
 * Reads optional length limits from a matched "property" element into Integers.
 */
package cn.rensatro.swap.sdk.validator.common.bo;

import org.dom4j.Element;

//Length长度
public class XmlPropertyLength extends XmlProperty {
    private  Integer maxLength;
    private  Integer minLength;
    private Integer equalsLength;
    @Override
    public void  init(Element el){
        super.init(el);
        // A missing attribute leaves the limit null, meaning not set; a present one must be a
        // plain integer, e.g. "20" gives 20, while "abc" or "" makes init throw
        // NumberFormatException.
        maxLength =  el.attributeValue("maxLength")==null? null:Integer.valueOf(Integer.parseInt(el.attributeValue("maxLength")));
        minLength =  el.attributeValue("minLength")==null? null:Integer.valueOf(Integer.parseInt(el.attributeValue("minLength")));
        equalsLength =  el.attributeValue("equalsLength")==null? null:Integer.valueOf(Integer.parseInt(el.attributeValue("equalsLength")));
    }

    public Integer getMaxLength() {
        return maxLength;
    }

    public Integer getMinLength() {
        return minLength;
    }

    public Integer getEqualsLength() {
        return equalsLength;
    }
}
