/*
 * Binds the swapsdk properties, including the nested validator and minio groups, into one Spring
 * bean. After binding, it copies the validator base address and OCR URL into static fields of
 * ValidatorClientConfiguration, so code that is not managed by Spring can read them.
 */
package cn.rensatro.swap.sdk.config;

import cn.rensatro.swap.sdk.validator.common.config.ValidatorClientConfiguration;

import javax.annotation.PostConstruct;

import lombok.Data;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Data
@Configuration
@ConfigurationProperties(prefix = "swapsdk")
public class SwapSdkConfig {

    private String domain;
    private String categoryCode;
    private String categoryName;
    private String storageService;
    private Validator validator;
    private Minio minio;

    /**
     * Runs only after binding has filled the fields. It needs a swapsdk.validator group, because
     * validator is set by binding alone and the bean cannot initialise while it is null.
     */
    @PostConstruct
    public void init() {
        ValidatorClientConfiguration.baseAddr = this.validator.getBaseAddr();
        ValidatorClientConfiguration.ocrUrl = this.validator.getOcrUrl();
    }

    /**
     * Holds the storage connection settings read from swapsdk.minio, each with the fallback value
     * described on endPoint.
     */
    @Data
    public static class Minio {

        /**
         * Bound under the swapsdk prefix, which ignores @Value on this nested class: a field whose
         * swapsdk.minio property is absent keeps its initial value, the literal default after the
         * colon.
         */
        @Value("${swapsdk.minio.endPoint:xxx}")
        private String endPoint = "xxx";

        @Value("${swapsdk.minio.accessKeyId:xxx}")
        private String accessKeyId = "xxx";

        @Value("${swapsdk.minio.accessKeySecret:xxx}")
        private String accessKeySecret = "xxx";

        @Value("${swapsdk.minio.bucketName:swap}")
        private String bucketName = "swap";

    }

    /**
     * Bound from swapsdk.validator; this class itself reads only baseAddr and ocrUrl.
     */
    @Data
    public static class Validator {
        private String baseAddr;
        private String ocrUrl;
        private String categoryName;
        private String sceneCode;

    }
}
