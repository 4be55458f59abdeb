/*
 * Matches when the source value is strictly greater than value1. It compares as a later date when
 * the source parses as a date and as a larger integer otherwise; only value1 is compared.
 */
package cn.rensatro.swap.sdk.validator.common.check.condition;

import cn.rensatro.swap.sdk.validator.common.pojo.XmlPropertyTag;
import cn.rensatro.swap.sdk.validator.common.utils.DateUtils;

import java.util.Date;
import java.util.Optional;

/**
 * 大于
 */
public class GreateCondition extends AbstractCondition {

    public GreateCondition(final XmlPropertyTag tag, final String sourceValue, final String value1, final String value2) {
        super(tag, sourceValue, value1, value2);
    }

    @Override
    public boolean match() {
        try {
            if (DateUtils.isValid(getSourceValue())) {
                Date sourceDate = DateUtils.convert(getSourceValue());
                Date compareDate = DateUtils.convert(getValue1());
                return sourceDate.compareTo(compareDate) > 0;
            } else {
                // Any parse failure, for example a source of "abc" or "7.5", is caught below and
                // yields false, so a bad value reads as a failed check.
                return Long.valueOf(getSourceValue()) > Long.valueOf(getValue1());
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String conditionDesc() {
        // Uses the tag's title when it is non-null and its name otherwise.
        String tagName = Optional.ofNullable(getTag().getTitle()).orElse(getTag().getName());
        return tagName + "需要>" + getValue1();
    }
}
