package cn.rensatro.swap.sdk.validator.common.strategy.vrannotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 校验器的元数据
 * @title: ValidatorAnnotation
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidatorAnnotation {
    /**
     * 校验类型
     */
    String type();

    /**
     * 校验源
     */
    String source();
}
