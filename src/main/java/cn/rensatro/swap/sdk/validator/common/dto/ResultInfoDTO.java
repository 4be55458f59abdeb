/*
 * Serializable outcome of one check item for one archive: whether it passed, which of the four
 * check types and which item it belongs to, its order as a string, and its error messages.
 */
package cn.rensatro.swap.sdk.validator.common.dto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 单个检测项的检测结果
 */
@Data
public class ResultInfoDTO implements Serializable {
    private static final long serialVersionUID = -1L;

    /**
     * 档案id
     */
    private String archiveId;

    /**
     * 是否通过
     */
    private Boolean success;

    /**
     * 检测类型（四性）
     */
    private String validatorType;

    /**
     * 检测项名称
     */
    private String checkItem;

    /**
     * 检测项序号
     */
    private String order;

    /**
     * 错误信息列表
     */
    private List<String> errorMessageList;
}
