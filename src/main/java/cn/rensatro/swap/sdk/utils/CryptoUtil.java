/*
 * Decrypts SM4 ciphertext issued by the platform, such as an OssInfo access key secret, using a
 * fixed key built into the class.
 */
package cn.rensatro.swap.sdk.utils;

import cn.hutool.core.util.CharsetUtil;
import cn.hutool.crypto.SmUtil;
import cn.hutool.crypto.symmetric.SymmetricCrypto;

/**
 * 国密加解密工具
 */
public class CryptoUtil {

    /**
     * SM4密钥（16字节，UTF-8），与交换平台加密OSS密钥时使用的一致
     */
    public static final String SM4_KEY = "SwapSdkOssSecret";

    /**
     * SM4解密（SM4/ECB/PKCS5Padding），密文为十六进制或Base64字符串，返回UTF-8明文
     */
    public static String sm4Decrypt(String cipherText) {
        // A new cipher is built on each call, so no state is shared; a mismatched key or malformed
        // input makes Hutool throw.
        SymmetricCrypto sm4 = SmUtil.sm4(SM4_KEY.getBytes(CharsetUtil.CHARSET_UTF_8));
        return sm4.decryptStr(cipherText, CharsetUtil.CHARSET_UTF_8);
    }
}
