/*
 * Carries five string fields for a multi-file archive query: the archive number in creditCode,
 * task type, unit code, and main and sub item codes, built through the Lombok builder.
 */
package cn.rensatro.swap.sdk.command;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

/**
 * The all-args constructor is package-private, so code outside this package creates instances
 * through the builder.
 */
@Data
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
public class CheckParamInfoParam {

    /**
     * 多文件归档档号(必传)
     */
    private String creditCode;
    /**
     * 重任务类型(必传)
     */
    private String taskType;
    /**
     * 单位编码(必传)
     */
    private String unitCode;
    /**
     * 编制信息 : 总项编码(必填)
     */
    private String mainItemCode;
    /**
     * 编制信息 : 子项编码(必填)
     */
    private String subItemCode;
}
