/*
 * Reads an object's field by reflection after lowercasing the name's first letter, so "UserName"
 * reads userName.
 */
package cn.rensatro.swap.sdk.utils;

import java.lang.reflect.Field;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReflectUtil {

    private static final Logger log = LoggerFactory.getLogger(ReflectUtil.class);


    /**
     * 反射获取值属性，失败时返回null
     */
    public static Object reflectValue(String field, Object object) {
        try {
            // 首字母转为小写
            field = Character.toLowerCase(field.charAt(0)) + field.substring(1);

            // Only the runtime class's own fields are searched; a missing field, a null object or
            // an empty name ends in null.
            Field declaredField = object.getClass().getDeclaredField(field);
            declaredField.setAccessible(true);
            return declaredField.get(object);
        } catch (Exception e) {
            return null;
        }
    }
}
