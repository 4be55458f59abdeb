package cn.rensatro.swap.sdk.validator.common.strategy.impl.suffixcheck;

import cn.rensatro.swap.sdk.validator.common.strategy.vrannotation.ValidatorAnnotation;

/**
 * 文件损坏校验-jpg
 */
@ValidatorAnnotation(type = "suffixCheckFileObj", source = "jpg")
public class JpgFileCheckValidatorImpl extends ImageFileCheckValidator {
}
