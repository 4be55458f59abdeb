/*
 * Checks whether an OFD file is intact. validatorProcess returns true only when OFDReader opens
 * the path and counts more than zero pages. Every exception, from a missing file to a broken
 * package, is logged at info level and turned into false.
 */
package cn.rensatro.swap.sdk.validator.common.strategy.impl.suffixcheck;

import cn.rensatro.swap.sdk.validator.common.strategy.ValidatorConstant;
import cn.rensatro.swap.sdk.validator.common.strategy.ValidatorProcessFactory;
import cn.rensatro.swap.sdk.validator.common.strategy.vrannotation.ValidatorAnnotation;

import java.nio.file.Paths;

import org.ofdrw.reader.OFDReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件损坏校验-ofd：打不开或无页即为损坏
 */
@ValidatorAnnotation(type = ValidatorConstant.SuffixCheckFileObj.SUFFIX_CHECK_FILE_OBJ, source = ValidatorConstant.SuffixCheckFileObj.OFD)
public class OfdFileCheckValidatorImpl implements ValidatorProcessFactory<Boolean, String> {

    private static final Logger logger = LoggerFactory.getLogger(OfdFileCheckValidatorImpl.class);

    @Override
    public Boolean validatorProcess(String path) {
        try (OFDReader reader = new OFDReader(Paths.get(path))) {
            // A file that opens but has zero pages is still reported as damaged.
            return reader.getNumberOfPages() > 0;
        } catch (Exception e) {
            logger.info("ofd文件[{}]读取失败:{}", path, e.getMessage());
            return false;
        }
    }
}
