package cn.rensatro.swap.sdk.validator.common.pojo;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.dom4j.Element;

/**
 * 元数据描述信息中的文件（file 节点）属性
 */
@Data
@NoArgsConstructor
public class DocumentAttribute implements Serializable {
    private static final long serialVersionUID = -1L;

    /**
     * 文件名
     */
    private String name;
    /**
     * 文件格式
     */
    private String format;
    /**
     * 文件大小，如 "1024"、"12KB"
     */
    private String size;
    /**
     * 校验码
     */
    private String checksum;
    /**
     * 校验码算法，如 md5、sm3
     */
    private String checksumType;
    /**
     * 文件路径
     */
    private String url;
    /**
     * 创建时间
     */
    private String creationDate;
    /**
     * 修改时间
     */
    private String modifyDate;

    /**
     * Reads the attributes of a file element. The checksum is written as "type:value", e.g.
     * "sm3:ab12"; without a colon the whole text is the checksum and the type is "md5", as in
     * GetValueHelper.getDocumentAttrByMapping.
     */
    public DocumentAttribute(Element element) {
        this.name = element.attributeValue("name");
        this.format = element.attributeValue("format");
        this.size = element.attributeValue("size");
        this.url = element.attributeValue("url");
        this.creationDate = element.attributeValue("creation_date");
        this.modifyDate = element.attributeValue("modify_date");
        String checksumText = element.attributeValue("checksum");
        if (checksumText != null && checksumText.contains(":")) {
            this.checksumType = checksumText.substring(0, checksumText.indexOf(":"));
            this.checksum = checksumText.substring(checksumText.indexOf(":") + 1);
        } else {
            this.checksumType = "md5";
            this.checksum = checksumText;
        }
    }
}
