/*
 * Defines the data types an archive extension field can take, each with a Chinese display name, a
 * lowercase code and a description identical to the name, and resolves a type from its display
 * name.
 */
package cn.rensatro.swap.sdk.enums;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * 档案扩展字段类型枚举
 */
public enum ArchiveExtendFieldTypeEnum {
    DATE("日期型", "date","日期型"),
    STRING("字符型", "string","字符型"),
    INT("整型", "int","整型"),
    LONG("长整型", "long","长整型"),
    FLOAT("单精度浮点数", "float","单精度浮点数"),
    DOUBLE("双精度浮点数", "double","双精度浮点数"),
    BOOL("布尔型", "bool","布尔型"),
    STRUCT("结构型", "struct","结构型");

    private String name;
    private String code;
    private String desc;

    ArchiveExtendFieldTypeEnum(String name,String code,String desc) {
        this.name = name;
        this.code = code;
        this.desc = desc;
    }

    public String getName() {
        return name;
    }
    public String getCode() {
        return code;
    }
    public String getDesc() {
        return desc;
    }
    /**
     * Scans values() for an exact display-name match, so "日期型" gives DATE but the code "date"
     * matches nothing; blank, null or unknown input yields null.
     */
    public static ArchiveExtendFieldTypeEnum getEnumByName(String name) {
        if (StringUtils.isBlank(name)) {
            return null;
        }
        for (ArchiveExtendFieldTypeEnum enumType : values()) {
            if (Objects.equals(enumType.getName(), name)) {
                return enumType;
            }
        }
        return null;
    }



}
