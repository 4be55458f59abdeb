/*
 * Date helpers that hand parsing to StringUtils and formatting to Hutool's DateUtil.
 */
package cn.rensatro.swap.sdk.validator.common.utils;

import cn.hutool.core.date.DateUtil;

import java.util.Date;

/**
 * 日期工具类，解析规则与 StringUtils.converterStringTime 相同
 */
public class DateUtils {

    /**
     * 是否是可解析的日期字符串
     */
    public static boolean isValid(String value) {
        return StringUtils.isDate(value);
    }

    /**
     * 字符串转日期，无法解析时返回null
     */
    public static Date convert(String value) {
        return StringUtils.converterStringTime(value);
    }

    /**
     * 毫秒时间戳格式化为 yyyy-MM-dd HH:mm:ss
     */
    public static String formatFromTimestamp(Long timestamp) {
        // A null timestamp fails when it is unboxed, before any formatting happens.
        return DateUtil.formatDateTime(new Date(timestamp));
    }

    /**
     * 两个毫秒时间戳之间相差的整秒数；任一为null时返回null
     */
    public static Long secondsBetween(Long start, Long end) {
        if (start == null || end == null) {
            return null;
        }
        // Integer division truncates toward zero: start 1000 and end 3500 give 2, and an end
        // before the start gives a negative count.
        return (end - start) / 1000;
    }
}
