/*
 * Constant key names and status texts. FAIL and SUCCESS hold the Chinese words for failure and
 * success, and TRUE is the lowercase text of a boolean.
 */
package cn.rensatro.swap.sdk.validator.common.utils;

/**描述 Swap接口响应数据的常用字符串Key
 */
public class StringKeyUtils {

    public static final String CHECK_RESULT = "checkResult";

    public static final String CHECK_RESULT_DETAIL = "checkDetailResult";

    public static final String FAIL_ID = "failId";

    public static final String CODE = "code";

    public static final String STATE = "state";

    public static final String FAIL = "失败";

    public static final String SUCCESS = "成功";

    public static final String TRUE = "true";


}
