package cn.rensatro.swap.sdk.validator.common.strategy.impl.suffixcheck;

import cn.rensatro.swap.sdk.validator.common.strategy.vrannotation.ValidatorAnnotation;

/**
 * 文件损坏校验-jpeg
 */
@ValidatorAnnotation(type = "suffixCheckFileObj", source = "jpeg")
public class JpegFileCheckValidatorImpl extends ImageFileCheckValidator {
}
