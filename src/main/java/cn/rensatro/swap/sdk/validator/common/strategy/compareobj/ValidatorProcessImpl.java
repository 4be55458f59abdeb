package cn.rensatro.swap.sdk.validator.common.strategy.compareobj;

import cn.rensatro.swap.sdk.validator.common.strategy.vrannotation.ValidatorAnnotation;

import java.lang.annotation.Annotation;
import java.util.Objects;

/**
 * ValidatorAnnotation 的实现，用作策略容器的查找键。equals and hashCode follow the contract of
 * java.lang.annotation.Annotation, so an instance equals, and hashes like, the annotation read
 * from a strategy class with the same type and source.
 */
public class ValidatorProcessImpl implements ValidatorAnnotation {

    private final String type;

    private final String source;

    public ValidatorProcessImpl(String type, String source) {
        this.type = type;
        this.source = source;
    }

    @Override
    public String type() {
        return type;
    }

    @Override
    public String source() {
        return source;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return ValidatorAnnotation.class;
    }

    /**
     * Sum over the members of (127 * member name hash) XOR member value hash.
     */
    @Override
    public int hashCode() {
        return ((127 * "type".hashCode()) ^ Objects.hashCode(type))
                + ((127 * "source".hashCode()) ^ Objects.hashCode(source));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ValidatorAnnotation)) {
            return false;
        }
        ValidatorAnnotation other = (ValidatorAnnotation) obj;
        return Objects.equals(type, other.type()) && Objects.equals(source, other.source());
    }

    @Override
    public String toString() {
        return "@" + ValidatorAnnotation.class.getName() + "(type=" + type + ", source=" + source + ")";
    }
}
