/*
 * Base for single-field checks. It holds the tag being checked, the field's source value and up to
 * two comparison values, all fixed by the constructor and read by subclasses through the getters.
 * It also offers number and date parsing helpers that a subclass's match() can call.
 */
package cn.rensatro.swap.sdk.validator.common.check.condition;

import cn.rensatro.swap.sdk.validator.common.pojo.XmlPropertyTag;
import cn.rensatro.swap.sdk.validator.common.utils.DateUtils;

import java.util.Date;

import org.springframework.util.StringUtils;

public abstract class AbstractCondition implements Condition {
    /**
     * 属性标签
     */
    private XmlPropertyTag tag;

    public XmlPropertyTag getTag() {
        return tag;
    }

    /**
     * 源值
     */
    private String sourceValue;

    /**
     * 值1
     */
    private String value1;

    /**
     * 值2
     */
    private String value2;

    public String getSourceValue() {
        return sourceValue;
    }

    public String getValue1() {
        return value1;
    }

    public String getValue2() {
        return value2;
    }

    public AbstractCondition(
            final XmlPropertyTag tag,
            final String sourceValue,
            final String value1,
            final String value2
    ) {
        this.tag = tag;
        this.sourceValue = sourceValue;
        this.value1 = value1;
        this.value2 = value2;
    }

    /**
     * Returns false for null or empty text and for anything Double.valueOf rejects; Double.valueOf
     * trims surrounding whitespace and accepts forms such as "1e3" or "NaN", so these count as
     * numbers.
     */
    public boolean isNum(final String value) {
        try {
            if (StringUtils.isEmpty(value)) {
                return false;
            }
            Double.valueOf(value);
        } catch (final NumberFormatException ex) {
            return false;
        }
        return true;
    }

    /**
     * Throws instead of returning null when the text cannot be parsed, so callers should check
     * isNum first.
     */
    public Double convertNum(final String value) {
        return Double.valueOf(value);
    }

    public boolean isDate(final String value) {

        if (StringUtils.isEmpty(value)) {
            return false;
        }

        return DateUtils.isValid(value);
    }

    public Date convertDate(final String date) {
        return DateUtils.convert(date);
    }

}
