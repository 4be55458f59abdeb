/*
 * Holds relative request paths as string constants. Five of them share the /swapapi/api prefix,
 * and the validator-configuration query alone sits under /sdk_data.
 */
package cn.rensatro.swap.sdk.constant;

public class ApiUrlConstant {

    /**身份认证接口*/
    public static final String AUTH_URL = "/swapapi/api/authApp";

    /**获取配置信息接口*/
    public static final String CONFIG_INFO = "/swapapi/api/getConfigInfo";

    /**固化文件档号生成*/
    public static final String GENERATE_CODING_URL = "/swapapi/api/generateCoding";

    /**推送档案元数据*/
    public static final String UPDATE_ITEM_URL = "/swapapi/api/updateItem";

    /**oss信息*/
    public static final String OSS_INFO_URL = "/swapapi/api/ossInfo";

    /**质检模块*/
    /**查询校验器配置*/
    public static final String VALIDATOR_URL = "/sdk_data/queryValidatorByCategoryNameAndSceneCode";
}
