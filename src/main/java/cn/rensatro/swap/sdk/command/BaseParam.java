package cn.rensatro.swap.sdk.command;

import lombok.Data;

import java.io.Serializable;

/**
 * 接口公共参数：应用标识及访问密钥
 */
@Data
public class BaseParam implements Serializable {

    /**
     * 应用id
     */
    private String appId;

    /**
     * 访问密钥id
     */
    private String accessKeyId;

    /**
     * 访问密钥
     */
    private String accessKeySecret;
}
