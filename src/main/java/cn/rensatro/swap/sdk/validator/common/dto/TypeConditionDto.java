/*
 * Lombok data holder describing a field type by its name, symbol abbreviation, value range and
 * validating regular expression.
 */
package cn.rensatro.swap.sdk.validator.common.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TypeConditionDto {
    /***
     * 字段类型
     */
    private String type;
    /***
     * 字段类型符号缩写
     */
    private String typeSimbol;
    /***
     *字段类型范围
     */
    private String typeValue;
    /***
     * 字段类型校验规则正则表达式
     */
    private String typeRegex;
}
