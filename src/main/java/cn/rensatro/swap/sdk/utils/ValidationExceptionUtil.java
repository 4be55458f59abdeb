/*
 * Turns an everit JSON-schema ValidationException into short Chinese messages, one per violation.
 * The wording is chosen from the schema keyword and the field named by the violation's pointer.
 */
package cn.rensatro.swap.sdk.utils;

import cn.rensatro.swap.sdk.enums.ValidationFieldEnum;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.everit.json.schema.ValidationException;

public class ValidationExceptionUtil {

    public static Pattern pattern = Pattern.compile("\\[(.*?)\\]");

    /**
     * @param e the ValidationException
     * @return 异常信息
     */
    public static String customErrorMessage(ValidationException e) {
        StringBuilder errorMessage = new StringBuilder();

        if (CollectionUtils.isNotEmpty(e.getCausingExceptions())) {
            // Each cause is formatted and followed by a comma, so two causes give "a,b," with a
            // trailing comma, and nested causes are flattened by formatSingleError.
            e.getCausingExceptions().forEach(causingException -> errorMessage.append(formatSingleError(causingException)).append(","));
        } else {
            errorMessage.append(formatSingleError(e));
        }

        return errorMessage.toString();
    }

    private static String formatSingleError(ValidationException e) {
        String pointerToViolation = e.getPointerToViolation();
        // The field is the last JSON-pointer segment: "#/items/0/departmentCode" gives
        // "departmentCode", and the root pointer "#" gives "#".
        String fieldName = pointerToViolation.substring(e.getPointerToViolation().lastIndexOf("/") + 1);
        if (StringUtils.isBlank(e.getKeyword())) {
            // 检查是否存在 causes 数组
            if (CollectionUtils.isNotEmpty(e.getCausingExceptions())) {
                StringBuilder builder = new StringBuilder();
                e.getCausingExceptions().forEach(causingException -> builder.append(formatSingleError(causingException)).append(","));
                return builder.toString();
            }
        }

        // A null keyword without causes falls to the default branch.
        switch (StringUtils.defaultString(e.getKeyword())) {
            case "type":
                return String.format("字段'%s'的类型不正确", fieldName);
            case "minProperties":
                return String.format("对象'%s'属性不能为空", fieldName);
            case "minItems":
                return String.format("集合'%s'不能为空集合", fieldName);
            case "required":
                // For required, the pointer names the containing object, so the missing key is
                // taken from the bracketed part of the message: "required key [departmentCode] not
                // found" gives departmentCode.
                Matcher matcher = pattern.matcher(e.getErrorMessage());
                if (matcher.find()) {
                    fieldName = matcher.group(1);
                }
                return String.format("字段'%s'是必填字段", fieldName);
            case "minLength":
                return String.format("字段'%s'的值不能为空", fieldName);
            default:
                // Other keywords look up a per-field message by name and fall back to the
                // library's own message when none is found.
                String message = ValidationFieldEnum.getMessage(fieldName);
                if (StringUtils.isNotBlank(message)) {
                    return message;
                }
                return e.getMessage();
        }
    }

    public static void main(String[] args) {
        Matcher matcher = pattern.matcher("required key [departmentCode] not found");
        if (matcher.find()) {
            System.out.println(matcher.group(1));
        }

    }
}
