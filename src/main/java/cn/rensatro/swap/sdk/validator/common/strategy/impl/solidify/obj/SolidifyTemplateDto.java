/*
 * Serializable Lombok data holder for one archive's solidify check, carrying its title, package
 * directory path, nature and UUID, the expected checksum of each file, and a string-keyed metadata
 * property map; Lombok generates the accessors and both constructors.
 */
package cn.rensatro.swap.sdk.validator.common.strategy.impl.solidify.obj;

import cn.rensatro.swap.sdk.validator.common.dto.Nature;
import cn.rensatro.swap.sdk.validator.common.pojo.DocumentAttribute;
import cn.rensatro.swap.sdk.validator.common.template.Property;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class SolidifyTemplateDto implements Serializable {

    private static final long serialVersionUID = 8132227958651799023L;

    private String title; // 题名

    private String path; // 目录

    private Nature nature;

    private String archiveUUID;

    private List<DocumentAttribute> checkProperties; // 各个文件的校验码

    private Map<String, Property> metadataAttribute; // 元数据属性

}
