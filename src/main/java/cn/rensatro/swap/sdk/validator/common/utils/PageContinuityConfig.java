/*
 * Three boolean settings, each false by default, with accessors, equals, hashCode and toString
 * generated by Lombok's @Data.
 */
package cn.rensatro.swap.sdk.validator.common.utils;

import lombok.Data;

@Data
public class PageContinuityConfig {
    /**
     * 是否忽略空白页码
     */
    private boolean ignoreBlank;

    /**
     * 是否允许重新计数
     */
    private boolean allowRestart;

    /**
     * 是否允许存在空白页
     */
    private boolean allowBlankPageNum;
}
