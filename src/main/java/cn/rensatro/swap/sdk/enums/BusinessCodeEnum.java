/*
 * Maps SDK result codes to Chinese messages, with "200" for success and the 100xx codes for failed
 * steps. Two static lookups scan values() by code string: one returns only the description, the
 * other the constant itself.
 */
package cn.rensatro.swap.sdk.enums;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public enum BusinessCodeEnum {
    SUCCESS("200", "操作成功"),
    PARAMETER_ERROR("10000", "参数校验失败"),
    API_SERVER_ERROR("10001", "服务不可用"),
    API_INVOKE_ERROR("10002", "接口调用失败"),
    AUTH_ERROR("10003", "认证失败"),
    GENERATE_CODING_ERROR("10004", "赋码失败"),
    LOAD_CONFIG_ERROR("10005", "获取配置失败"),
    READ_FILE_ERROR("10006", "读取文件失败"),
    CHECK_ERROR("10007", "清点失败"),
    CHECK_NO_PASS("10008", "清点不合格"),
    DATA_ANALYZE("10009", "数据整理失败"),
    PACKAGE_ERROR("10010", "封装失败"),
    VALIDATE_ERROR("10011", "四性检测失败"),
    VALIDATE_NO_PASS("10012", "四性检测不合格"),
    SEND_ERROR("10013", "发送失败");


    private final String code;
    private final String description;

    BusinessCodeEnum(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /**
     * A blank code is not rejected up front here; no constant has a null or empty code, so such
     * input and any unknown code such as "404" fall through to null.
     */
    public static String getDescription(String code) {
        for (BusinessCodeEnum errorCode : values()) {
            if (Objects.equals(errorCode.code, code)) {
                return errorCode.getDescription();
            }
        }
        return null;
    }

    /**
     * Matching is exact and whitespace-sensitive: "10004" gives GENERATE_CODING_ERROR, while "
     * 200" is not blank, is scanned, matches nothing and returns null.
     */
    public static BusinessCodeEnum getEnumByCode(String code) {
        if (StringUtils.isBlank(code)) {
            return null;
        }
        for (BusinessCodeEnum enumItem : values()) {
            if (Objects.equals(enumItem.getCode(), code)) {
                return enumItem;
            }
        }
        return null;
    }
}
