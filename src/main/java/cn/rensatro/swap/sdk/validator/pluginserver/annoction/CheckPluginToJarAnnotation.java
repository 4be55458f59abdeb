/*
 * A class-level annotation kept at runtime, so reflection can read its check code, parent name and
 * message from an annotated plugin type.
 */
package cn.rensatro.swap.sdk.validator.pluginserver.annoction;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface CheckPluginToJarAnnotation {
    String checkCode();

    String checkParentName();

    String checkMessage();
}
