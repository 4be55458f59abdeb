/*
 * Keeps the nullAble and title attributes of a matched "property" element as raw strings; nullAble
 * is not parsed into a boolean here.
 */
package cn.rensatro.swap.sdk.validator.common.bo;

import org.dom4j.Element;

//判断是否可以为空
public class XmlPropertyNullable extends XmlProperty {

    private  String nullAble;
    private String title;
    @Override
    public void init(Element element){
        super.init(element);
     nullAble =  element.attributeValue("nullAble");
     title =  element.attributeValue("title");
    }
    public String getNullAble() {
        return nullAble;
    }

    public String getTitle() {
        return title;
    }
}
