/*
 * Lombok-generated holder of credentials, SDK root directory and document identifiers: category,
 * scene, document number and unit code.
 */
package cn.rensatro.swap.sdk.command;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class ValidatorParam {
    private String appId;
    private String accessKeyId;
    private String accessKeySecret;
    private String sdkRootDirectory;
    private String categoryId;
    private String sceneCode;
    private String documentNumber;
    private String unitCode;
}
