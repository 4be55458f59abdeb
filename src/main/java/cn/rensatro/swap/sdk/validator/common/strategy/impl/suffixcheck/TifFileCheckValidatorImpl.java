package cn.rensatro.swap.sdk.validator.common.strategy.impl.suffixcheck;

import cn.rensatro.swap.sdk.validator.common.strategy.vrannotation.ValidatorAnnotation;

/**
 * 文件损坏校验-tif
 */
@ValidatorAnnotation(type = "suffixCheckFileObj", source = "tif")
public class TifFileCheckValidatorImpl extends ImageFileCheckValidator {
}
