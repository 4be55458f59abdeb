/*
 * Lists check natures, each with a code string; getByCode scans every value using case-sensitive
 * equals and returns null for an unknown or null code.
 */
package cn.rensatro.swap.sdk.validator.common.dto;

public enum Nature {

    REAL("real"),
    SAFE("safe"),
    COMPLETE("complete"),
    AVAILABLE("available"),
    CUSTOM("custom");

    private String code;

    Nature(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static Nature getByCode(String code) {
        for (Nature value : Nature.values()) {
            if (value.getCode().equals(code)) {
                return value;
            }
        }
        return null;
    }


}
