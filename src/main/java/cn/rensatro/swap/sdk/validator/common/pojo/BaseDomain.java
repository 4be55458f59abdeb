package cn.rensatro.swap.sdk.validator.common.pojo;

import lombok.Data;

/**
 * 基础元素，保存节点的值
 */
@Data
public class BaseDomain {
    /**
     * 值
     */
    private String value;
}
