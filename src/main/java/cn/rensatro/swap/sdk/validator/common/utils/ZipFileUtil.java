/*
 * Extracts an archive and signals failure by the absence of the target directory instead of by an
 * exception.
 */
package cn.rensatro.swap.sdk.validator.common.utils;

import cn.hutool.core.io.FileUtil;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 压缩包解压工具类
 */
public class ZipFileUtil {

    private static final Logger logger = LoggerFactory.getLogger(ZipFileUtil.class);

    /**
     * 解压到目标目录。成功时目标目录必定存在；失败时不抛异常，删除目标目录，调用方据此判断无法解压
     */
    public static void unZip(File zip, String destDir) {
        try {
            CheckUtil.unZip(zip, destDir);
            // mkdir guarantees the directory exists even when extraction created nothing.
            FileUtil.mkdir(destDir);
        } catch (RuntimeException e) {
            logger.error("解压失败：{}", zip.getAbsolutePath(), e);
            // del also removes whatever was partly extracted.
            FileUtil.del(destDir);
        }
    }
}
