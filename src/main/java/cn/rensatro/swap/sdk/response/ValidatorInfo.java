/*
 * Holds one category's validation and field-mapping XML configuration, with Lombok-generated
 * accessors.
 */
package cn.rensatro.swap.sdk.response;

import lombok.Data;

@Data
public class ValidatorInfo {
    private String categoryId;

    // 对应scenecode
    private String sceneCode;

    // 该文件的校验xml配置信息
    private String checkXml;

    // 该文件的字段映射xml
    private String mappingXml;
}
