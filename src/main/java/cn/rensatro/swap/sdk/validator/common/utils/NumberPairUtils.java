/*
 * Tests whether a numeric string equals one fixed value or lies between two bounds. The
 * constructors set the bounds and the setters adjust the checks before isIn is called. The bounds
 * are parsed as int on every call. Inclusion at each end and a same-length rule are flags that
 * default to true.
 */
package cn.rensatro.swap.sdk.validator.common.utils;

import cn.hutool.core.util.StrUtil;

/**
 * 数字范围验证
 */
public class NumberPairUtils {
    private final String first;
    private String second;
    private boolean includeLeft = true;
    private boolean includeRight = true;
    private boolean isSameLength = true;

    public NumberPairUtils(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public NumberPairUtils(String first) {
        this.first = first;
    }

    public void setSameLength(boolean sameLength) {
        isSameLength = sameLength;
    }

    public void setIncludeLeft(boolean includeLeft) {
        this.includeLeft = includeLeft;
    }

    public void setIncludeRight(boolean includeRight) {
        this.includeRight = includeRight;
    }

    public boolean isIn(String str) {
        // Blank input is false. With the length rule on and first "001", the string "007" goes on
        // to parsing while "7" is rejected, so zero-padded codes must have the same width.
        if (StrUtil.isBlank(str)) {
            return false;
        }
        if (isSameLength) {
            int length = str.length();
            if (length != first.length()) {
                return false;
            }
        }
        // Any parse failure returns false, including non-digits or a value outside int range in
        // str, first or second.
        try {
            int target = Integer.parseInt(str);
            int left = Integer.parseInt(first);
            if (second == null) {
                // With no second bound, the match is by string equality after str has parsed, so
                // "01" never equals a first of "1".
                if (first.equals(str)) {
                    return true;
                }
            } else {
                int right = Integer.parseInt(second);
                return isMatch(left, right, target);
            }
        } catch (Exception ex) {
            return false;
        }
        return false;
    }

    private boolean isMatch(int left, int right, int target) {
        // Example with bounds 10 and 20: target 20 matches only while includeRight is true, and
        // target 10 only while includeLeft is true.
        if ((!includeLeft) && (!includeRight)) {
            return left < target && target < right;
        } else if (includeLeft && (!includeRight)) {
            return left <= target && target < right;
        } else if ((!includeLeft) && includeRight) {
            return left < target && target <= right;
        } else {
            return left <= target && target <= right;
        }
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
