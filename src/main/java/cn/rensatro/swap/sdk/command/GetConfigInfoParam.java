/*
 * Holds the credentials and item codes for a config-info request. Lombok generates a builder,
 * accessors, equals, hashCode and toString.
 */
package cn.rensatro.swap.sdk.command;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class GetConfigInfoParam {
    private String appId;
    private String accessKeyId;
    private String accessKeySecret;
    /**
     * 公司编码
     */
    private String creditCode;

    private String taskType;

    /**
     * 核算单位编码
     */
    private String unitCode;

    /**
     * 主事项编码
     */
    private String mainItemCode;

    /**
     * 子事项编码
     */
    private String subItemCode;

    /**
     * 业务事项编码
     */
    private String businessItemCode;
}
