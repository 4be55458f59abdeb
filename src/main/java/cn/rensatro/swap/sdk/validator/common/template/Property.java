package cn.rensatro.swap.sdk.validator.common.template;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.dom4j.Element;

/**
 * 元数据描述信息中的属性（property 节点）
 */
@Data
@NoArgsConstructor
public class Property implements Serializable {
    private static final long serialVersionUID = -1L;

    /**
     * 属性编码，即 name 属性
     */
    private String name;
    /**
     * 属性中文名，即 title 属性
     */
    private String title;
    /**
     * 属性值，即节点文本
     */
    private String value;

    public Property(Element element) {
        this.name = element.attributeValue("name");
        this.title = element.attributeValue("title");
        this.value = element.getText();
    }

    /**
     * Leaves name null; callers key the property by its code themselves.
     */
    public Property(String title, String value) {
        this.title = title;
        this.value = value;
    }
}
