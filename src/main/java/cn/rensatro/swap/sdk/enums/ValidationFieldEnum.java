/*
 * Maps request field names to hint messages describing each field's required format. Both static
 * lookups walk the constants in declaration order and accept either an exact field name or any
 * input containing one, such as a path like "data.areaCode"; the first constant matched wins, and
 * no match gives an empty string.
 */
package cn.rensatro.swap.sdk.enums;

import org.apache.commons.lang3.StringUtils;

/**
 * 参数校验字段及提示信息
 */

public enum ValidationFieldEnum {

    mainItemCode("mainItemCode", "mainItemCode字段应由5位数字组成"),
    subItemCode("subItemCode", "subItemCode字段应由3位数字组成"),
    sysLevelCode("sysLevelCode", "sysLevelCode字段应由1位数字组成"),
    sysAreaCode("sysAreaCode", "sysAreaCode字段应由2位数字组成"),
    businessItemCode("businessItemCode", "businessItemCode字段应由2位数字组成"),
    departmentCode("departmentCode", "departmentCode字段应由18位大小写英文和数字组成"),
    reGeneratedCode("reGeneratedCode", "reGeneratedCode的值只能是0或1"),
    computerFileCreationTime("computerFileCreationTime", "computerFileCreationTime字段格式yyyy-mm-dd hh:mm:ss"),
    archiveTime("archiveTime", "archiveTime字段格式yyyy-mm-dd"),
    areaCode("areaCode", "areaCode字段应由6位数字组成"),
    applyTime("applyTime", "applyTime字段格式yyyy-mm-dd hh:mm:ss"),
    receiveTime("receiveTime", "receiveTime字段格式yyyy-mm-dd hh:mm:ss"),
    transactTime("transactTime", "transactTime字段格式yyyy-mm-dd hh:mm:ss"),
    modified("modified", "modified字段格式yyyy-mm-dd hh:mm:ss"),
    archiveFiles("archiveFiles", "archiveFiles集合不为空"),
    fileDirectory("fileDirectory", "fileDirectory集合不为空"),
    archiveFileInfos("archiveFileInfos", "archiveFileInfos集合不为空"),

    applicantInformation("applicantInformation", "applicantInformation集合不为空"),
    processList("processList", "processList集合不为空");



    private final String field;
    private final String message;

    ValidationFieldEnum(String field, String message) {
        this.field = field;
        this.message = message;
    }

    /**
     * Returns the matched constant's field name, not the input. Order decides overlaps:
     * "archiveFileInfos[0].modified" contains both "modified" and "archiveFileInfos", but modified
     * is declared first, so "modified" comes back.
     */
    public static String getField(String field) {
        for (ValidationFieldEnum error : values()) {
            // The input must not be null: StringUtils.equals tolerates it, but contains is then
            // called on it.
            if (StringUtils.equals(error.getField(), field) || field.contains(error.getField())) {
                return error.getField();
            }
        }
        return "";
    }

    public String getField() {
        return field;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Uses the same matching as getField but returns the hint, so "subItemCode" gives the
     * three-digit message and an unrelated name like "title" gives "".
     */
    public static String getMessage(String field) {
        for (ValidationFieldEnum error : values()) {
            if (StringUtils.equals(error.getField(), field) || field.contains(error.getField())) {
                return error.getMessage();
            }
        }
        return "";
    }

    public static void main(String[] args) {
            // 使用示例
            String errorMessage = ValidationFieldEnum.getMessage("subItemCode");
            System.out.println(errorMessage);

    }
}
