/*
 * Keeps one process-wide instance holding the OCR address. newInstance must run before get, or get
 * returns null.
 */
package cn.rensatro.swap.sdk.validator.common.config;

public class SecretConfig {
    private String ocrUrl;

    private SecretConfig() {
    }

    private static SecretConfig secretConfig;

    private SecretConfig(String ocrUrl) {
        this.ocrUrl = ocrUrl;
    }

    public synchronized static void newInstance(String ocrUrl) {
        // Only the first call sets the address; later calls with another address leave it
        // unchanged.
        if (null == secretConfig) {
            secretConfig = new SecretConfig(ocrUrl);
        }
    }

    public static SecretConfig get() {
        return secretConfig;
    }

    public String getOcrUrl() {
        return ocrUrl;
    }

}
