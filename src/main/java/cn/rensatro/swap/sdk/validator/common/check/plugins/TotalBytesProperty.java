/*
 * Holds the field name, switches and ignored suffixes that TotalBytesCheckPlugin.parseElement
 * reads from property children for its size comparison.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import java.util.List;

import lombok.Data;

@Data
class TotalBytesProperty {
    //字段数据的标识符
    private String metadataNumField;

    // 是否校验电子文件
    private Boolean digitalFileCheck;

    // 是否校验条目中的原文大小
    private Boolean metadataNumCheck;

    // 不参与校验的文件后缀
    private List<String> unCheckFormat;

}
