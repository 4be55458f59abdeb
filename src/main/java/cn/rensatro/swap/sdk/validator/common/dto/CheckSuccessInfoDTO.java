/*
 * Serializable carrier for one passed check; unlike the failure DTO it has no archival number, and
 * it also holds the message and Nature.
 */
package cn.rensatro.swap.sdk.validator.common.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 校验成功信息，属性名与 CheckSuccessInfo 相同，供 Converter 按名复制
 */
@Data
public class CheckSuccessInfoDTO implements Serializable {
    private static final long serialVersionUID = -1L;

    /**
     * 档案id
     */
    private String archivalId;
    /**
     * 标题
     */
    private String title;
    private String msg;
    /**
     * 元数据字段
     */
    private String itemCode;
    private Nature nature;
}
