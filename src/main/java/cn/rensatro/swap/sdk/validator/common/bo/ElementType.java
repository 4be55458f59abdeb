package cn.rensatro.swap.sdk.validator.common.bo;

/**
 * Selects which XmlProperty subclass ElementHolder.getSupplier builds for each matched element.
 */
public enum ElementType {
    //直接获取, 类型等
    NORMAL,
    //长度限制
    MAXLENGTH,
    //获取生成规则
    RULE,
    //正则校验
    REGEX,
    //是否允许为空
    NULLABLE,
    //检测类型
    CHECK_TYPE,
    CODE_RANGE;
}
