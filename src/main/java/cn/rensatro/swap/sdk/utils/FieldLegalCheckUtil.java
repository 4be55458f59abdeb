/*
 * Checks one extension-field value against a declared type and an optional maximum length,
 * returning false instead of throwing on bad input.
 */
package cn.rensatro.swap.sdk.utils;

import cn.rensatro.swap.sdk.enums.ArchiveExtendFieldTypeEnum;
import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * 档案扩展字段合法性校验
 */
public class FieldLegalCheckUtil {

    /**
     * 校验字段值是否符合字段类型及长度
     *
     * @param value       字段值
     * @param fieldType   字段类型（ArchiveExtendFieldTypeEnum的名称，如“整型”，或代码，如“int”）
     * @param fieldLength 字段长度，为空时不限
     * @return 是否合法；值为空或类型未知时不合法
     */
    public static boolean checkField(String value, String fieldType, Integer fieldLength) {
        if (StringUtils.isBlank(value)) {
            return false;
        }
        // The length is counted in UTF-16 chars; for example, "abcdef" with a fieldLength of 5
        // fails.
        if (Objects.nonNull(fieldLength) && value.length() > fieldLength) {
            return false;
        }
        ArchiveExtendFieldTypeEnum typeEnum = ArchiveExtendFieldTypeEnum.getEnumByName(fieldType);
        if (Objects.isNull(typeEnum)) {
            typeEnum = Arrays.stream(ArchiveExtendFieldTypeEnum.values())
                    .filter(e -> Objects.equals(e.getCode(), fieldType))
                    .findFirst()
                    .orElse(null);
        }
        // A type that matches neither a name nor a code ends here as illegal.
        if (Objects.isNull(typeEnum)) {
            return false;
        }
        // The parse calls are made only for their exceptions, and the catch turns any parse
        // failure into false.
        try {
            switch (typeEnum) {
                case DATE:
                    DateUtil.parse(value);
                    return true;
                case INT:
                    // "2147483648" overflows an int and fails here, but it passes as LONG.
                    Integer.parseInt(value);
                    return true;
                case LONG:
                    Long.parseLong(value);
                    return true;
                case FLOAT:
                    // "NaN" and "Infinity" parse but are rejected; "1e39" overflows a float to
                    // infinity and is rejected too.
                    return Float.isFinite(Float.parseFloat(value));
                case DOUBLE:
                    return Double.isFinite(Double.parseDouble(value));
                case BOOL:
                    // Only "true" or "false" in any case is accepted; "1" and "yes" fail.
                    return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
                case STRUCT:
                    // Only object or array JSON text is accepted; a bare number or a quoted string
                    // fails.
                    return JSON.isValidObject(value) || JSON.isValidArray(value);
                default:
                    // Any other type accepts a value once it is non-blank and within the length
                    // limit.
                    return true;
            }
        } catch (Exception e) {
            return false;
        }
    }
}
