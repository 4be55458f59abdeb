/*
 * Enumerates OSS connection statuses used in archive receiving as string codes with display names;
 * code "4" is absent, so codes are not contiguous.
 */
package cn.rensatro.swap.sdk.enums;

/**
 * 档案接收-OSS状态
 */
public enum OssStatusEnum {
    DISABLE("0","禁用"),
    ENABLE("1","启用"),
    LINKING("2","链接检测中"),
    EXCEPTION("3","异常"),
    NORMAL("5","正常"),
    STOP("6","停用");

    private final String code;
    private final String name;

    OssStatusEnum(String code,String name) {
        this.name = name;
        this.code = code;

    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
