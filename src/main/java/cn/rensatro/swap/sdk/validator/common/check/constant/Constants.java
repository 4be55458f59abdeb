/*
 * String constants shared by the checks: booleans written as text, plus the success and failure
 * result codes.
 */
package cn.rensatro.swap.sdk.validator.common.check.constant;

import lombok.Data;

@Data
public class Constants {


    /**
     * true
     */
    public static final String BOOLEAN_TRUE = "true";

    /**
     * false
     */
    public static final String BOOLEAN_FALSE = "false";

    public static final String SUCC_CODE = "SUC0000";

    public static final String FAIL_CODE = "FAI0000";

}
