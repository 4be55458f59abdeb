/*
 * Computes the SM3 digest of a file by streaming it in 1024-byte chunks and returns it as
 * lowercase hex, or null after logging any read failure.
 */
package cn.rensatro.swap.sdk.utils;

import java.io.FileInputStream;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SM3Util {

    private static final Logger log = LoggerFactory.getLogger(SM3Util.class);

    /**
     * @param filePath 文件路径
     * @return 文件的SM3摘要（十六进制），失败时返回null
     */
    public static String sm3(String filePath) {
        try (FileInputStream fis = new FileInputStream(filePath)) {
            SM3Digest sm3 = new SM3Digest();
            byte[] buffer = new byte[1024];
            int bytesRead;

            while ((bytesRead = fis.read(buffer)) != -1) {
                sm3.update(buffer, 0, bytesRead);
            }

            // SM3 produces 32 bytes, so a successful result is always 64 hex characters.
            byte[] digest = new byte[sm3.getDigestSize()];
            sm3.doFinal(digest, 0);

            return Hex.toHexString(digest);
        } catch (Exception e) {
            log.error("文件：{} sm3加密失败", filePath, e);
        }
        return null;
    }
}
