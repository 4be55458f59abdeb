package cn.rensatro.swap.sdk.command;

import lombok.Data;

/**
 * 办理基本信息扩展项
 */
@Data
public class ExtensionItem {

    /**
     * 英文名称
     */
    private String name;

    /**
     * 中文名称
     */
    private String title;

    /**
     * 值
     */
    private String value;
}
