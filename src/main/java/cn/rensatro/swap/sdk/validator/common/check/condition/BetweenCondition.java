/*
 * Matches when the source value lies in the closed range from value1 to value2. It compares as
 * dates when the source parses as a date and as whole numbers otherwise.
 */
package cn.rensatro.swap.sdk.validator.common.check.condition;

import cn.rensatro.swap.sdk.validator.common.pojo.XmlPropertyTag;
import cn.rensatro.swap.sdk.validator.common.utils.DateUtils;

import java.util.Date;
import java.util.Optional;

/**
 * 介于
 */
public class BetweenCondition extends AbstractCondition {


    public BetweenCondition(final XmlPropertyTag tag, final String sourceValue, final String value1, final String value2) {
        super(tag, sourceValue, value1, value2);
    }

    @Override
    public boolean match() {
        try {
            if (DateUtils.isValid(getSourceValue())) {
                Date sourceDate = DateUtils.convert(getSourceValue());
                Date compareDate1 = DateUtils.convert(getValue1());
                Date compareDate2 = DateUtils.convert(getValue2());
                // Both bounds are inclusive, so a source equal to value1 or value2 matches; if
                // value1 is later than value2, nothing can match.
                return sourceDate.compareTo(compareDate1) >= 0 && sourceDate.compareTo(compareDate2) <= 0;
            } else {
                // Long.valueOf accepts only integers, so "5" in the range "1" to "10" matches,
                // while "5.5" throws and ends as false through the catch.
                return (Long.valueOf(getSourceValue()) >= Long.valueOf(getValue1())) && (Long.valueOf(getSourceValue()) <= Long.valueOf(getValue2()));
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String conditionDesc() {
        String tagName = Optional.ofNullable(getTag().getTitle()).orElse(getTag().getName());
        return tagName + "需要在" + getValue1()+"和"+getValue2()+"之间";
    }
}
