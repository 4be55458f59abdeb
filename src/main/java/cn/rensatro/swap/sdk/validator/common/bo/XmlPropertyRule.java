/*
 * Describes a "rule" element, the only subclass matched by that tag instead of "property", keeping
 * its attributes as raw strings; analyze splits fields into segments using the separators listed
 * in split.
 */
package cn.rensatro.swap.sdk.validator.common.bo;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

//检测规则属性
public class XmlPropertyRule extends XmlProperty {
    private String fields;
    private  String attrDisplayName;
    private String attrName;
    private String attrValue;
    private String split;
    private String key;
    /**
     * Reads the same name attribute as super.init; getName() returns the inherited copy.
     */
    private  String name;
    private  String special_serial_no_length;
    private String field;
    @Override
    public void  init(Element  element ){
        super.init(element);
        attrDisplayName = element.attributeValue("attrDisplayName");
        attrName =  element.attributeValue("attrName");
        attrValue =  element.attributeValue("attrValue");
        fields =  element.attributeValue("fields");
        name = element.attributeValue("name");
        split =  element.attributeValue("split");
        field =  element.attributeValue("field");
        key =  element.attributeValue("key");
        special_serial_no_length =  element.attributeValue("special_serial_no_length");
    }

    public String getFields() {
        return fields;
    }

    public String getAttrDisplayName() {
        return attrDisplayName;
    }

    public String getAttrName() {
        return attrName;
    }

    public String getAttrValue() {
        return attrValue;
    }


    public String getSplit() {
        return split;
    }

    public String getSpecial_serial_no_length() {
        return special_serial_no_length;
    }

    public String getKey() {
        return key;
    }

    /**
     * Cuts fields at the first occurrence of each separator in turn, then appends the remainder;
     * e.g. fields "A-B_C" with split "-,_" gives A, B, C.
     */
    public List<String> analyze() {
        List<String> list = new ArrayList<>();
        String rest = fields;
        String[] separators = this.split.split(",");
        for (int i=0;i<separators.length;i++) {
            String separator = separators[i];
            int index=rest.indexOf(separator);
            String substring =null;
            // A separator at the very start is added itself instead of an empty segment, e.g.
            // fields "-AB" with split "-" gives -, AB.
            if(index==0){
                substring = separator;
                rest = rest.substring(separator.length());
            }else{
                // Each separator must occur in the remaining text; a missing one gives index -1
                // and substring throws.
                substring = rest.substring(0,index );
                rest = rest.substring(index+separator.length());
            }

            list.add(substring);
            if(i==separators.length-1){
                list.add(rest);
            }
        }
        return list;
    }

    @Override
    public String  getProperty(){
        return "rule";
    }
}
