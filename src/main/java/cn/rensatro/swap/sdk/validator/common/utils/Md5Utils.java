/*
 * Computes and compares MD5 hex digests of files and streams.
 */
package cn.rensatro.swap.sdk.validator.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * MD5 工具类
 */
public class Md5Utils {

    /**
     * 文件的MD5值（32位小写十六进制）
     */
    public static String getFileMD5String(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return DigestUtils.md5Hex(in);
        }
    }

    /**
     * 校验输入流的MD5值与给定摘要是否一致（忽略大小写及首尾空白），校验后关闭输入流
     */
    public static boolean checkMd5(FileInputStream in, String md5) throws IOException {
        // The try takes over the caller's stream, so it is closed even when hashing throws. A null
        // md5 throws NullPointerException, and only after the whole stream has been hashed.
        try (InputStream is = in) {
            return DigestUtils.md5Hex(is).equalsIgnoreCase(md5.trim());
        }
    }
}
