/*
 * Serializable data holder that carries one archive item into solidify checks: its title, file
 * path, nature, archive id, the attributes to check against, and a metadata map keyed by name.
 * Lombok generates the accessors, equals, hashCode, toString and both constructors.
 */
package cn.rensatro.swap.sdk.validator.common.strategy;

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

    /**
     * Fixed value, so serialized forms stay readable while the field set is unchanged.
     */
    private static final long serialVersionUID = 8132227958651799023L;
    /**
     * 档案题名
     */
    private String title;
    /**
     * 路径
     */
    private String path;
    /**
     * 档案性质
     */
    private Nature nature;
    /**
     * 归档id
     */
    private String archiveUUID;
    /**
     * 校对数据
     */
    private List<DocumentAttribute> checkProperties;
    /**
     * 元数据Map
     */
    private Map<String, Property> metadataAttribute;
}
