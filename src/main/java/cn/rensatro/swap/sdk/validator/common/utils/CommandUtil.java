/*
 * Runs an external program and returns its trimmed standard output, or an empty string on any
 * failure, so an empty result and a failure look the same to the caller.
 */
package cn.rensatro.swap.sdk.validator.common.utils;

import cn.hutool.core.io.IoUtil;

import java.io.InputStream;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 本地命令执行工具类
 */
public class CommandUtil {

    private static final Logger logger = LoggerFactory.getLogger(CommandUtil.class);

    /**
     * 执行命令（数组首项为程序，其余为参数），返回去掉首尾空白的标准输出；执行失败时返回空字符串
     */
    public static String execCommand(String[] command) {
        try {
            // Discarding stderr means the child can never stall on an error pipe that nobody
            // reads.
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String output;
            try (InputStream in = process.getInputStream()) {
                // Standard output is read to end of stream before waitFor, so large output cannot
                // fill the pipe and block the child. The exit status is never consulted.
                output = IoUtil.read(in, Charset.defaultCharset());
            }
            process.waitFor();
            return output.trim();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logger.error("命令执行被中断：{}", String.join(" ", command), e);
        } catch (Exception e) {
            logger.error("命令执行失败：{}", String.join(" ", command), e);
        }
        return "";
    }
}
