package cn.rensatro.swap.sdk.validator.pluginserver.vo;

import lombok.Data;

/**
 * 两张表之间对应的一对字段（CheckParam 中 "tableA&tableB" 的关联列）
 */
@Data
public class RelColumn {
    /**
     * 第一张表的字段
     */
    private String column1;
    /**
     * 第二张表的字段
     */
    private String column2;
}
