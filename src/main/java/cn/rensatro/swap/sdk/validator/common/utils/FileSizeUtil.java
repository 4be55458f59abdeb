/*
 * Checks whether a byte count matches a size string, either a plain byte count or a whole number
 * with a binary KB, MB or GB suffix.
 */
package cn.rensatro.swap.sdk.validator.common.utils;

public class FileSizeUtil {

    /**
     * The suffix is matched case-insensitively, and the size is rounded to the nearest whole unit:
     * 1536 bytes gives 2KB, which matches "2kb". Empty input gives false.
     */
    public static boolean sizeEquals(long size, String sizeStr) {
        if (StringUtils.isEmpty(sizeStr)) {
            return false;
        }
        if (sizeStr.toUpperCase().endsWith("KB")) {
            return (Math.round(size / 1024.0) + "KB").equals(sizeStr.toUpperCase());
        } else if (sizeStr.toUpperCase().endsWith("MB")) {
            return (Math.round(size / 1024.0 / 1024.0) + "MB").equals(sizeStr.toUpperCase());
        } else if (sizeStr.toUpperCase().endsWith("GB")) {
            return (Math.round(size / 1024.0 / 1024.0 / 1024.0) + "GB").equals(sizeStr.toUpperCase());
        } else {
            return String.valueOf(size).equals(sizeStr);
        }
    }

}
