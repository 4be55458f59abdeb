package cn.rensatro.swap.sdk.validator.common.dto;

import java.util.List;

import lombok.Data;

/**
 * 类型检测配置中的 typeProperty 标签
 */
@Data
public class TypePropertyDto {
    /***
     * 元数据字段编码
     */
    private String code;
    /***
     * 元数据字段名称
     */
    private String name;
    /***
     * 字段类型
     */
    private String type;
    /***
     * 字段类型条件
     */
    private List<TypeConditionDto> typeConditionList;
}
