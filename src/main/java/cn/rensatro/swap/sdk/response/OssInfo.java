package cn.rensatro.swap.sdk.response;

import lombok.Data;

/**
 * 文件存储OSS信息
 */
@Data
public class OssInfo {

    /**
     * OSS配置id
     */
    private String id;

    /**
     * 访问地址
     */
    private String endPoint;

    /**
     * 访问密钥id
     */
    private String accessKeyId;

    /**
     * 访问密钥（平台下发时为SM4密文）
     */
    private String accessKeySecret;

    /**
     * 存储桶名称
     */
    private String bucketName;

    /**
     * 启用状态，见OssStatusEnum
     */
    private String disable;
}
