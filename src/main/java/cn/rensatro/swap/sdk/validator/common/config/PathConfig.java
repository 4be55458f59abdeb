/*
 * Holds two mutable static package names: where check plugins live and the top package of strategy
 * implementations.
 */
package cn.rensatro.swap.sdk.validator.common.config;

public class PathConfig {
    /**
     * 所有类别校验插件所在的包路径
     */
    public static String pluginImplPath = "cn.rensatro.swap.sdk.validator.common.check.plugins";
    /**
     * 校验策略实现类所在的顶级包路径
     */
    public static String policyImplPath = "cn.rensatro.swap.sdk.validator.common.strategy";


}
