/*
 * Holds two independent code pairs: necessity (1 and 2) and archiving form (1 and 2). Codes repeat
 * across pairs, so a code alone does not identify a constant.
 */
package cn.rensatro.swap.sdk.enums;

/**
 * 任务-档案材料枚举
 */
public enum TaskArchiveMaterialEnum {
    NECESSITY("1","必要"),
    UN_NECESSITY("2","非必要"),
    PAPER("1","纸质归档"),
    ELECTRONIC("2","电子归档");

    private final String code;
    private final String name;

    TaskArchiveMaterialEnum(String code,String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
