/*
 * Emptiness test handed to Spring's ObjectUtils; a string of spaces does not count as empty.
 */
package cn.rensatro.swap.sdk.validator.common.utils;

/**
 * 对象判空工具类
 */
public class ObjectUtils {

    /**
     * null、空字符串、空集合、空Map、空数组、空Optional 均视为空
     */
    public static boolean isEmpty(Object obj) {
        return org.springframework.util.ObjectUtils.isEmpty(obj);
    }
}
