package cn.rensatro.swap.sdk.validator.common.strategy.impl.suffixcheck;

import cn.rensatro.swap.sdk.validator.common.strategy.vrannotation.ValidatorAnnotation;

/**
 * 文件损坏校验-png
 */
@ValidatorAnnotation(type = "suffixCheckFileObj", source = "png")
public class PngFileCheckValidatorImpl extends ImageFileCheckValidator {
}
