package cn.rensatro.swap.sdk.validator.common.strategy.impl.suffixcheck;

import cn.rensatro.swap.sdk.validator.common.strategy.ValidatorConstant;
import cn.rensatro.swap.sdk.validator.common.strategy.vrannotation.ValidatorAnnotation;

/**
 * 文件损坏校验-tif
 */
@ValidatorAnnotation(type = ValidatorConstant.SuffixCheckFileObj.SUFFIX_CHECK_FILE_OBJ, source = ValidatorConstant.SuffixCheckFileObj.TIF)
public class TifFileCheckValidatorImpl extends ImageFileCheckValidator {
}
