/*
 * Evaluates one validation rule against a source string. checkSimbolTypeWithDatas picks an
 * evaluator by type name, and each evaluator treats typeSimbol as the operator and targetValue as
 * the operand, returning a Boolean. Numeric types parse both strings and compare them. Strings are
 * tested for the character classes listed comma-separated in targetValue. Dates are tested against
 * comma-separated SimpleDateFormat patterns, and every other type compares the strings for
 * equality. The only shared state is static patterns and a fixed token list, so the methods can be
 * called in any order.
 */
package cn.rensatro.swap.sdk.validator.common.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidatorSimbolUtils {

    private static String DIGIT_REGEX = "[0-9]+";
    /**
     * String.matches must match the whole string, so the .* on both sides turn this into a
     * contains-a-digit test; CONTAIN_LETTER_REGEX works the same way for ASCII letters.
     */
    private static String CONTAIN_DIGIT_REGEX = ".*[0-9].*";
    private static String LETTER_REGEX = "[a-zA-Z]+";
    private static String CONTAIN_LETTER_REGEX = ".*[a-zA-Z].*";
    /**
     * Matches a single character and is used with find, so one character in the range U+4E00 to
     * U+9FA5 anywhere in the source is enough.
     */
    private static String CHINESE_REGEX = "[\\u4e00-\\u9fa5]";
    private static String LETTER_DIGIT_REGEX = "^[a-z0-9A-Z]+$"; // 英文和数字
    private static String CHINESE_LETTER_REGEX = "([u4e00-u9fa5]+|[a-zA-Z]+)";
    private static String CHINESE_LETTER_DIGIT_REGEX = "^[a-z0-9A-Zu4e00-u9fa5]+$";

    private static String DATE_FORMAT_ONE = "yyyy-MM-dd";
    private static String DATE_FORMAT_TWO = "yyyyMMdd";

    /**
     * Tokens for the 特殊字符 label: a source counts as containing special characters when any one of
     * these substrings occurs in it.
     */
    private static final List<String> specialCharacters = Arrays.asList("~","!","@","#","$","%","^","&","*","(",")","_","-","+","=","[","]","[]","|",":",";","<",">","?",".");

    /**
     * Type names outside the four cases, such as "bool", fall to the exact string comparison; a
     * null type throws NullPointerException from the switch.
     */
    public static Boolean checkSimbolTypeWithDatas(String type, String typeSimbol, String targetValue, String sourceValue) {
        switch (type){
            case "int":
                return startCheckIntegerWithValue(typeSimbol,targetValue,sourceValue);
            case "float":
                return startCheckFloatWithValue(typeSimbol,targetValue,sourceValue);
            case "string":
                return startCheckStringWithValue(typeSimbol,targetValue,sourceValue);
            case "date":
                return startCheckDateWithValue(typeSimbol,targetValue,sourceValue);
            default:
                return startCheckBooleanWithValue(typeSimbol,targetValue,sourceValue);
        }
    }

    public static Boolean startCheckStringWithValue(String typeSimbol,String targetValue,String sourceValue) {
        // targetValue is a comma-separated list of labels, and every label must hold for the
        // result to be true.
        String [] targetValues = targetValue.split(",");
        Boolean isCheckSuccess = true;
        // Any typeSimbol other than 包含 runs the negated branch, in which each listed class must be
        // absent from the source.
        if(typeSimbol.equals("包含")) {
            for (String value : targetValues) {
                // The failure test runs before each label, so the last label's result is not
                // checked here but returned at the end. Unknown labels leave the previous result
                // unchanged. Example: target "数字,英文" with source "abc1" gives true under 包含, while
                // under any other symbol 数字 yields false and the next pass returns it.
                if(isCheckSuccess.equals(Boolean.FALSE) ) {
                    return false;
                }
                if(value.equals("数字")) {
                    isCheckSuccess = sourceValue.matches(CONTAIN_DIGIT_REGEX);
                } else if(value.equals("英文")) {
                    isCheckSuccess = sourceValue.matches(CONTAIN_LETTER_REGEX);
                } else if(value.equals("汉字")) {
                    Pattern chinesePattern = Pattern.compile(CHINESE_REGEX);
                    Matcher chineseMatcher = chinesePattern.matcher(sourceValue);
                    isCheckSuccess = chineseMatcher.find();
                } else if(value.equals("特殊字符")) {
                    Boolean isContains = false;
                    for (String specialCharacter : specialCharacters) {
                        if(sourceValue.contains(specialCharacter)) {
                            isContains = true;
                        }
                    }
                    isCheckSuccess = isContains;
                } else if(value.equals("空格")) {
                    isCheckSuccess = sourceValue.contains(" ");
                }
            }
        }else {
            for (String value : targetValues) {
                if(isCheckSuccess.equals(Boolean.FALSE) ) {
                    return false;
                }
                if(value.equals("数字")) {
                    isCheckSuccess = !sourceValue.matches(CONTAIN_DIGIT_REGEX);
                } else if(value.equals("英文")) {
                    isCheckSuccess = !sourceValue.matches(CONTAIN_LETTER_REGEX);
                } else if(value.equals("汉字")) {
                    Pattern chinesePattern = Pattern.compile(CHINESE_REGEX);
                    Matcher chineseMatcher = chinesePattern.matcher(sourceValue);
                    isCheckSuccess = !chineseMatcher.find();
                } else if(value.equals("特殊字符")) {
                    Boolean isContains = false;
                    for (String specialCharacter : specialCharacters) {
                        if(sourceValue.contains(specialCharacter)) {
                            isContains = true;
                        }
                    }
                    isCheckSuccess = !isContains;
                } else if(value.equals("空格")) {
                    isCheckSuccess = !sourceValue.contains(" ");
                }
            }
        }
        return isCheckSuccess;
    }

    public static Boolean startCheckDateWithValue(String typeSimbol,String targetValue,String sourceValue) {
        String [] dateFormats = targetValue.split(",");
        // Under == the source passes if any listed pattern parses it; under any other symbol it
        // passes if at least one pattern rejects it. With two patterns, a value that is valid
        // under only one of them therefore satisfies both symbols.
        if(typeSimbol.equals("==")) {
            for (String dateFormat : dateFormats) {
                if(ValidatorSimbolUtils.isLegalDate(sourceValue,dateFormat)) {
                    return true;
                }
            }
        } else {
            for (String dateFormat : dateFormats) {
                if(!ValidatorSimbolUtils.isLegalDate(sourceValue,dateFormat)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 1.判断是否是正确的日期 2.判断是否符合规则
    public static boolean isLegalDate(String sDate,String format) {
        try {
            // A new formatter is built on each call, so SimpleDateFormat's mutable parse state is
            // never shared. An invalid pattern makes this constructor throw
            // IllegalArgumentException, which is caught below and returns false.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            // Strict mode rejects out-of-range fields: "2021-02-30" under yyyy-MM-dd fails instead
            // of rolling over to March 2. The whole text must be used: "2021-02-03x" fails.
            simpleDateFormat.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            return simpleDateFormat.parse(sDate, position) != null && position.getIndex() == sDate.length();
        }
        catch(Exception e) {
            return false;
        }
    }

    public static Boolean startCheckBooleanWithValue(String typeSimbol,String targetValue,String sourceValue) {
        if(typeSimbol.equals("==")) {
            // Exact, case-sensitive comparison: target "true" and source "TRUE" fail under ==.
            return targetValue.equals(sourceValue);
        }
        return !targetValue.equals(sourceValue);
    }

    /**
     * Handles "==", "!=", "<", ">" and ">=", and every other symbol is evaluated as
     * source <= target. Text that is not an integer throws NumberFormatException to the caller.
     */
    public static Boolean startCheckIntegerWithValue(String typeSimbol,String targetValue,String sourceValue) {
        if(typeSimbol.equals("==")) {
            return Integer.parseInt(targetValue) == Integer.parseInt(sourceValue);
        } else if(typeSimbol.equals("!=")) {
            return Integer.parseInt(targetValue) != Integer.parseInt(sourceValue);
        } else if(typeSimbol.equals("<")) {
            // The source is always the left operand: with target 10 and source 3, < gives true and
            // >= gives false.
            return Integer.parseInt(sourceValue) < Integer.parseInt(targetValue);
        } else if(typeSimbol.equals(">")) {
            return Integer.parseInt(sourceValue) > Integer.parseInt(targetValue);
        } else if(typeSimbol.equals(">=")) {
            return Integer.parseInt(sourceValue) >= Integer.parseInt(targetValue);
        }
        return Integer.parseInt(sourceValue) <= Integer.parseInt(targetValue);
    }

    /**
     * Uses the same operator mapping as the integer version, but on doubles. "NaN" parses, and NaN
     * compares false under every operator except !=.
     */
    public static Boolean startCheckFloatWithValue(String typeSimbol,String targetValue,String sourceValue) {
        if(typeSimbol.equals("==")) {
            return Double.parseDouble(targetValue) == Double.parseDouble(sourceValue);
        } else if(typeSimbol.equals("!=")) {
            return Double.parseDouble(targetValue) != Double.parseDouble(sourceValue);
        } else if(typeSimbol.equals("<")) {
            return Double.parseDouble(sourceValue) < Double.parseDouble(targetValue);
        } else if(typeSimbol.equals(">")) {
            return Double.parseDouble(sourceValue) > Double.parseDouble(targetValue);
        } else if(typeSimbol.equals(">=")) {
            return Double.parseDouble(sourceValue) >= Double.parseDouble(targetValue);
        }
        return Double.parseDouble(sourceValue) <= Double.parseDouble(targetValue);
    }
}
