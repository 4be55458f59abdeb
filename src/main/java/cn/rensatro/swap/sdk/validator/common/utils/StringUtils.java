/*
 * String checks used for validation. converterStringTime tries a fixed list of date formats in
 * order, and isDate and isDateTime both rest on it. The number, boolean, integer and double checks
 * use Hutool or a parse attempt. isEmpty treats the literal text "null" as empty. The pattern
 * constants are plain regex strings for callers to compile.
 */
package cn.rensatro.swap.sdk.validator.common.utils;

import cn.hutool.core.util.StrUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

    public static final String DOT =".";


    public static final String SLASH_ONE ="/";

    public static final String SLASH_TWO ="\\";

    /**
     * 用于判断字符串中有非数字字符的正则表达式
     */
    public static final String CHAR_PATTERN = "[^0-9]";

    /**
     * An optional minus sign and no leading zero, so "0" and "007" do not match.
     */
    public static final String INT_PATTERN = "^-?[1-9]\\d*$";

    /**
     * The bar splits the whole expression, so ^ anchors only the first branch and $ only the
     * second. "1.5" matches the first, "-0.05" the second, and "0.5" matches neither.
     */
    public static final String DOUBLE_PATTERN = "^[-]?[1-9]\\d*\\.\\d*|-0\\.\\d*[1-9]\\d*$";

    /**
     * Captures the digits inside braces, e.g. "{12}" captures "12".
     */
    public static final String INTEGER_PATTERN="\\{(\\d+)\\}";

    /**
     * 是否是日期字符串
     *
     * @param value
     * @return
     */
    public static boolean isDate(String value) {
        if (value == null) {
            return false;
        }
        Date date = converterStringTime(value);
        if (null == date) {
            return false;
        }
        return true;
    }

    /**
     * Returns the first format that parses, or null. SimpleDateFormat.parse(String) accepts a
     * match at the start of the text and ignores the rest, so the formats with a time part come
     * before the date-only ones; otherwise the date-only format would match first and the time
     * would be lost.
     */
    public static Date converterStringTime(String value) {
        Date date = null;
        try {
            /**
             * Date.toString() 的默认英文格式 */
            SimpleDateFormat simple = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
            date = simple.parse(value);
            return date;
        } catch (ParseException e) {

        }

        try {
            // This and the later formats use the default locale and time zone, and the default
            // lenient parsing.
            SimpleDateFormat simple = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            date = simple.parse(value);
            return date;
        } catch (Exception e) {

        }

        try {
            SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date = simple.parse(value);
            return date;
        } catch (Exception e) {

        }

        try {
            SimpleDateFormat simple = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
            date = simple.parse(value);
            return date;
        } catch (Exception e) {

        }

        try {
            SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd");
            date = simple.parse(value);
            return date;
        } catch (Exception e) {

        }

        try {
            SimpleDateFormat simple = new SimpleDateFormat("yyyy/MM/dd");
            date = simple.parse(value);
            return date;
        } catch (Exception e) {

        }

        try {
            SimpleDateFormat simple = new SimpleDateFormat("yyyyMMdd");
            date = simple.parse(value);
            return date;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * 是否是日期时间字符串
     *
     * @param value
     * @return
     */
    public static boolean isDateTime(String value) {
        return isDate(value);
    }

    /**
     * 是否是数字字符串
     *
     * @param value
     * @return
     */
    public static boolean isNumber(String value) {
        return StrUtil.isNumeric(value);
    }

    /**
     * 是不是boolean 类型的字符串
     *
     * @param value
     * @return
     */
    public static boolean isBoolean(String value) {
        // Case-insensitive. A null value gives false.
        if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
            return true;
        }
        return false;
    }

    /**
     * 是整型字符串 </br>
     * 空字符串不算整型
     *
     * @param value
     * @return
     */
    public static boolean isInteger(String value) {
        try {
            // Blank text is rejected first. Text with surrounding spaces, or beyond int range such
            // as "2147483648", fails parseInt and gives false.
            if (StrUtil.isBlank(value)) {
                return false;
            }
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 是浮点型 字符串
     *
     * @param value
     * @return
     */
    public static boolean isDouble(String value) {
        try {
            // The value must parse and also contain a dot, so "1e5" and "NaN" give false and ".5"
            // gives true. A null value throws NullPointerException from parseDouble, which this
            // catch does not handle.
            Double.parseDouble(value);
            if (value.contains(".")) {
                return true;
            }
            return false;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isEmpty(Object str) {
        if (null == str){
            return true;
        }
        // The cast means any non-null argument that is not a String throws ClassCastException.
        // Whitespace-only text is not treated as empty.
        String text = (String) str;
        if ("null".equals(text)){
            return true;
        }
        if ("".equals(text)) {
            return true;
        }
        return false;
    }
}
