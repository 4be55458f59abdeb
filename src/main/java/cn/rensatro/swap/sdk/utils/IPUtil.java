/*
 * Returns this host's address string from Hutool NetUtil.
 */
package cn.rensatro.swap.sdk.utils;

import cn.hutool.core.net.NetUtil;

/**
 * IP地址工具
 */
public class IPUtil {

    /**
     * 本机IP地址（优先非回环IPv4地址）
     */
    public static String localIpAddress() {
        return NetUtil.getLocalhostStr();
    }
}
