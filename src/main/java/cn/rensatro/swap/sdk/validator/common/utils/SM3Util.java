/*
 * Thin wrapper that passes the file's absolute path to the SDK's own SM3Util.sm3.
 */
package cn.rensatro.swap.sdk.validator.common.utils;

import java.io.File;

/**
 * SM3 摘要工具类
 */
public class SM3Util {

    /**
     * 文件的SM3摘要（64位小写十六进制），读取失败时返回null
     */
    public static String encrypt(File file) {
        return cn.rensatro.swap.sdk.utils.SM3Util.sm3(file.getAbsolutePath());
    }
}
