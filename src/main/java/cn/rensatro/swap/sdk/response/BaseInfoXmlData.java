package cn.rensatro.swap.sdk.response;

import lombok.Data;

/**
 * 元数据模版中的办件基本信息项，每项写入办件基本信息.XML的一个元素
 */
@Data
public class BaseInfoXmlData {

    /**
     * 序号，决定元素顺序；为空时排在最后
     */
    private String serialNo;

    /**
     * 英文名称：XML元素名，同时是取值的属性名（首字母大小写均可）
     */
    private String englishName;

    /**
     * 中文名称：XML元素的title属性
     */
    private String chineseName;

    /**
     * 约束性，B：必选（无值时生成失败）
     */
    private String necessity;
}
