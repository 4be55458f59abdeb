/*
 * Compares a file's digest with an expected hex string, using SM3 or a JDK digest chosen by name.
 */
package cn.rensatro.swap.sdk.validator.common.utils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 校验和工具类
 */
public class CheckSumUtils {

    /**
     * 按算法计算文件摘要并与期望值比较（忽略大小写）。
     * 算法名不区分大小写：sm3 使用国密SM3，其余按 JDK 摘要算法名，sha1/sha256 等写法视为 SHA-1/SHA-256；未知算法抛 IllegalArgumentException
     */
    public static boolean checkSum(File file, String method, String expected) throws IOException {
        String algorithm = method.trim().toUpperCase();
        String actual;
        if ("SM3".equals(algorithm)) {
            actual = SM3Util.encrypt(file);
        } else {
            // The regex only inserts a hyphen when digits follow SHA directly: "sha256" becomes
            // "SHA-256", while "SHA-256" and "MD5" pass through unchanged.
            actual = new DigestUtils(algorithm.replaceFirst("^SHA(\\d+)$", "SHA-$1")).digestAsHex(file);
        }
        // If SM3Util returns null, equalsIgnoreCase yields false.
        return expected.trim().equalsIgnoreCase(actual);
    }
}
