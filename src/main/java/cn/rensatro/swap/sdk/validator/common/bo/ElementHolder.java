/*
 * Wraps one dom4j element that is located by its name and code attributes, reading name, code,
 * state and nature once at construction. getProperty turns descendant elements into typed
 * XmlProperty objects: getSupplier picks which subclass to build from the ElementType, and
 * getPropertisFor searches down the tree for elements whose tag equals that subclass's
 * getProperty() value, keying each match by its code. Every type except RULE matches the same
 * "property" tags and only reads different attributes from them.
 */
package cn.rensatro.swap.sdk.validator.common.bo;

import cn.rensatro.swap.sdk.validator.common.dto.Nature;
import cn.hutool.core.util.StrUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Supplier;

import org.dom4j.Element;

//根据name和code定位元素，各种属性，如果名字或编码为空，则无法定位该元素
public class ElementHolder {
    private final Element element;
    private final Properties properties = new Properties();
    private final String name;
    private final String code;
    private final String state;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
    public String getState(){
        return state;
    }

    //获取封装的Properties信息
    public Properties get() {
        return properties;
    }

    public ElementHolder(Element element) {
        this.element = element;
        name = element.attributeValue("name");
        code = element.attributeValue("code");
        state = element.attributeValue("state");
        init();
    }

    public Map<String, ? extends XmlProperty> getProperty(ElementType elementType) {
        if (element == null) {
            return Collections.emptyMap();
        }
        Map<String, XmlProperty> resultMap = new HashMap<>();
        // Only the direct children start a search; the wrapped element itself is never matched.
        List<Element> elements = element.elements();
        for (Element e : elements) {
            getPropertisFor(e, resultMap, getSupplier(elementType));
        }
        return resultMap;
    }

    /**
     * All seven ElementType values have a branch, so null comes back only for a null type.
     */
    public Supplier<XmlProperty> getSupplier(ElementType elementType) {
        if (elementType == ElementType.NORMAL) {
            return () -> new XmlProperty();
        }
        if (elementType == ElementType.MAXLENGTH) {
            return () -> new XmlPropertyLength();
        }
        if (elementType == ElementType.RULE) {
            return () -> new XmlPropertyRule();
        }
        if (elementType == ElementType.CHECK_TYPE) {
            return () -> new XmlPropertyCheckType();
        }
        if (elementType == ElementType.NULLABLE) {
            return () -> new XmlPropertyNullable();
        }
        if (elementType == ElementType.CODE_RANGE) {
            return () -> new XmlPropertyCodeRange();
        }
        if (elementType == ElementType.REGEX) {
            return () -> new XmlPropertyRegex();
        }
        return null;
    }

    Nature nature;

    public Nature getNature() {
        return nature;
    }

    public void init() {
        String nature = element.attributeValue("nature");
        this.nature = Nature.getByCode(nature);
    }

    private  void getPropertisFor(Element element,Map<String, XmlProperty> resultMap,Supplier<? extends XmlProperty >  supplier) {
        // A fresh instance is built for each visited element and kept only if the tag matches; a
        // matched element's own children are not searched further.
        XmlProperty property = supplier.get();
        if (property.getProperty().equals(element.getName())) {
            property.init(element);
            String code = property.getCode();
            // Without a code the entry gets a random UUID key so it is never dropped, while a
            // repeated non-empty code overwrites the earlier match.
            if (!StrUtil.isEmpty(code)) {
                resultMap.put(code, property);
            } else {
                resultMap.put(UUID.randomUUID().toString(), property);
            }
        } else {
            List<Element> elements = element.elements();
            for (Element e : elements) {
                getPropertisFor(e,resultMap,supplier);
            }
        }
    }
}
