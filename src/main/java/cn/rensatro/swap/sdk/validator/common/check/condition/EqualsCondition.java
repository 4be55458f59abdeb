/*
 * Matches when the source value and value1 are the same text; the constructor always passes null
 * as value2.
 */
package cn.rensatro.swap.sdk.validator.common.check.condition;

import cn.rensatro.swap.sdk.validator.common.pojo.XmlPropertyTag;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * 等于
 */
public class EqualsCondition extends AbstractCondition {

    public EqualsCondition(final XmlPropertyTag tag, final String sourceValue, final String value1) {
        super(tag, sourceValue, value1, null);
    }

    @Override
    public boolean match() {
        // This check is null-safe and exact: two nulls match, while "1" and "1.0", or texts that
        // differ only in case, do not.
        return StringUtils.equals(super.getSourceValue(), super.getValue1());
    }

    @Override
    public String conditionDesc() {
        String tagName = Optional.ofNullable(getTag().getTitle()).orElse(getTag().getName());
        return tagName + "需要等于" + getValue1();
    }
}
