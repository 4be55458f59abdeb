/*
 * Lists per-item outcomes for the coding, check, packaging, archive-detection, sending, exchange
 * and receiving stages, numbered 1 to 16, and turns a numeric code back into its display name.
 */
package cn.rensatro.swap.sdk.enums;

public enum ItemStatusEnum {
    CODE_SUCCESS("已赋码", 1),
    CODE_FAIL("赋码失败", 2),
    CLEAN_NOT_OK("清点不合格", 3),
    CLEAN_OK("清点合格", 4),
    CLEAN_FAIL("清点失败", 5),
    PACK_SUCCESS("封装成功", 6),
    PACK_FAIL("封装失败", 7),
    PACK_DETECT_OK("归档检测合格", 8),
    PACK_DETECT_NOT_OK("归档检测不合格", 9),
    PACK_DETECT_FAIL("归档检测失败", 10),
    RECEIVED_SUCCESS("发送成功", 11),
    RECEIVED_FAIL("发送失败", 12),
    DISTRIBUTE_SUCCESS("交换成功", 13),
    DISTRIBUTE_FAIL("交换失败", 14),
    ARCHIVE_SUCCESS("接收成功", 15),
    ARCHIVE_FAIL("接收失败", 16);
    private final String name;
    private final int code;

    ItemStatusEnum(String name, int code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }


    /**
     * The Integer is unboxed for == against the int field, so values compare numerically; null and
     * unmatched codes such as 0 or 17 return "" rather than null.
     */
    public static String  getName(Integer code) {
        if (code == null) {
            return "";
        }
        for (ItemStatusEnum itemStatusEnum : ItemStatusEnum.values()) {
            if (itemStatusEnum.code == code) {
                return itemStatusEnum.name;
            }

        }
        return "";
    }
}
