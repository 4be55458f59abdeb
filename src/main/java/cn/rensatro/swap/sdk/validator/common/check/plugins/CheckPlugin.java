/*
 * Runtime-visible annotation placed on a type to label a check plugin with a required name, a
 * scene that defaults to "default" and an isWhole flag that defaults to false.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 校验插件配置
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface CheckPlugin {
    String name();

    String scene() default "default";

    boolean isWhole() default false;
}
