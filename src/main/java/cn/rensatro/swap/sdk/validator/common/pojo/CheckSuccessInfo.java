/*
 * Serializable record of one passed check that can be built with or without arguments; Lombok adds
 * accessors and value equality.
 */
package cn.rensatro.swap.sdk.validator.common.pojo;

import cn.rensatro.swap.sdk.validator.common.dto.Nature;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 校验成功信息
 */
@Data
@NoArgsConstructor
public class CheckSuccessInfo implements Serializable {
    private static final long serialVersionUID = -1L;

    /**
     * 档案id
     */
    String archivalId;
    /**
     * 标题
     */
    String title;
    String msg;
    /**
     * 元数据字段
     */
    String itemCode;
    Nature nature;

    /**
     * This parameter order puts nature before itemCode, unlike the field order, so positional
     * calls must follow this signature.
     */
    public CheckSuccessInfo(String archivalId, String title, String msg, Nature nature, String itemCode) {
        this.archivalId = archivalId;
        this.title = title;
        this.msg = msg;
        this.nature = nature;
        this.itemCode = itemCode;
    }
}
