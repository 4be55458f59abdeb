/*
 * Describes a material catalog entry with its archive numbers and missing flag; children nests
 * entries of the same type into a tree.
 */
package cn.rensatro.swap.sdk.command;

import java.util.List;

import lombok.Data;

@Data
public class MaterialCatalog {

    /**
     * 材料名称
     */
    private String materialCatalogName;


    /**
     * 实物档案编号
     */
    private List<String> auxiliary;


    /**
     * 是否缺件
     */
    private String missingMaterialFlag;

    /**
     * 下级材料目录
     */
    private List<MaterialCatalog> children;
}
