/*
 * Lombok-generated holder of app credentials, plus a document file path and a zip path, built via
 * builder.
 */
package cn.rensatro.swap.sdk.command;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class SendParam {
    private String appId;
    private String accessKeyId;
    private String accessKeySecret;
    private String documentFilePath;
    private String documentZipPath;
}
