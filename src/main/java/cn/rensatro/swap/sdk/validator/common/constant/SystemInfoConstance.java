/*
 * Holds the access key id and secret as mutable statics, null until set.
 */
package cn.rensatro.swap.sdk.validator.common.constant;

/**
 * 访问凭证配置信息
 */
public class SystemInfoConstance {

    public static String accessKeyId;

    public static String accessKeySecret;
}
