/*
 * Pairs a check rule name with an integer value; the no-argument constructor leaves the rule null
 * and the value 0.
 */
package cn.rensatro.swap.sdk.validator.common.pojo;

import lombok.Data;

/**
 * 自定义检查属性
 *
 */
@Data
public class CheckProperty {
    /**
     * 检测规则
     */
    public String checkRule;
    public int value;

    public CheckProperty(String checkRule, int value) {
        this.checkRule = checkRule;
        this.value=value;
    }

    public CheckProperty() {

    }
}
