/*
 * Supplies string prefixes for cache keys and builds composite keys for archive-config and
 * check-param entries by joining four codes with hyphens after a prefix.
 */
package cn.rensatro.swap.sdk.constant;

public class CacheKeyConstant {

    public static final String AUTH_KEY = "sdk-auth-";
    public static final String CACHE_CHECK_PARAM_KEY = "sdk-cache-checkParam-";
    public static final String CACHE_ARCHIVE_CONFIG_KEY = "sdk-cache-archiveConfig-";
    public static final String CACHE_BASE_INFO_KEY = "sdk-cache-baseInfo-";
    public static final String CACHE_OSS_KEY = "sdk-cache-oss-";
    public static final String CACHE_VALIDATOR_KEY = "sdk-cache-validator-";




    /**
     * For example, ("A","m1","s1","b1") gives "sdk-cache-archiveConfig-A-m1-s1-b1", and a null
     * argument appears as the text null.
     */
    public static String buildCacheArchiveConfigKey(String taskType, String mainItemCode,String subItemCode, String businessItemCode) {
        return CACHE_ARCHIVE_CONFIG_KEY + taskType+"-"+ mainItemCode + "-"+ subItemCode + "-"+  businessItemCode;
    }

    /**
     * Uses the same layout under the check-param prefix, whose differing text keeps these keys
     * apart from archive-config keys.
     */
    public static String buildCacheCheckParamKey(String taskType, String mainItemCode,String subItemCode, String businessItemCode) {
        return CACHE_CHECK_PARAM_KEY + taskType+"-"+ mainItemCode + "-"+ subItemCode + "-"+  businessItemCode;
    }
}
