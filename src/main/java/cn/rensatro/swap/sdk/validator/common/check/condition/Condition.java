/*
 * match() reports the result of the check; conditionDesc() states the rule in words.
 */
package cn.rensatro.swap.sdk.validator.common.check.condition;

public interface Condition {

    boolean match();

    default String conditionDesc() {
        return "";
    }
}
