/*
 * Verifies an unpacked archive package by computing an SM3 digest for every file below its
 * directory and comparing each digest with the checksum recorded for that file. dealFile checks
 * the path and hands its listing to the recursive checkFiles, which fills a per-call map from bare
 * file name to digest. validatorProcess then walks the expected files and returns a CheckFailInfo
 * for the first one that is absent or differs. It returns null when all match.
 */
package cn.rensatro.swap.sdk.validator.common.strategy.impl.solidify;

import cn.rensatro.swap.sdk.validator.common.check.constant.CheckItem;
import cn.rensatro.swap.sdk.validator.common.exception.BusinessException;
import cn.rensatro.swap.sdk.validator.common.exception.ValidatorException;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckFailInfo;
import cn.rensatro.swap.sdk.validator.common.pojo.DocumentAttribute;
import cn.rensatro.swap.sdk.validator.common.strategy.SolidifyTemplateDto;
import cn.rensatro.swap.sdk.validator.common.strategy.ValidatorConstant;
import cn.rensatro.swap.sdk.validator.common.strategy.ValidatorProcessFactory;
import cn.rensatro.swap.sdk.validator.common.strategy.vrannotation.ValidatorAnnotation;
import cn.rensatro.swap.sdk.validator.common.utils.SM3Util;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 固化校验-SM3校验方式
 */
@ValidatorAnnotation(type = ValidatorConstant.SolidifyValidity.SOLIDIFY_VALIDITY, source = ValidatorConstant.SolidifyValidity.SM3)
public class SolidifySmThreeValidatorImpl implements ValidatorProcessFactory<CheckFailInfo, SolidifyTemplateDto> {
    private static final Logger log = LoggerFactory.getLogger(SolidifySmThreeValidatorImpl.class);

    @Override
    public CheckFailInfo validatorProcess(SolidifyTemplateDto solidifyTemplateDto) {
        // Local to this call, so separate validations never see each other's digests; keys are
        // file names without any directory part.
        Map<String, String> fileSMThreeMap = new HashMap<>();
        dealFile(solidifyTemplateDto.getPath(), fileSMThreeMap);
        List<DocumentAttribute> documentAttributes = solidifyTemplateDto.getCheckProperties();
        // Follows the order of the checkProperties list and returns on the first problem found;
        // with no entries the loop is skipped and null is returned.
        for (DocumentAttribute documentAttribute: documentAttributes) {
            String name = documentAttribute.getName();
            String checksum = documentAttribute.getChecksum();
            String fileSM3 = fileSMThreeMap.get(name);
            // Also true for files whose digest was never stored because SM3Util threw partway
            // through the walk.
            if (fileSM3 == null) {
                // 返回在数据包中未找到
                String format = "《%s》的电子文件[%s]未在数据包中找到。";
                return new CheckFailInfo(solidifyTemplateDto.getArchiveUUID(),
                        solidifyTemplateDto.getTitle(),
                        String.format(format, solidifyTemplateDto.getTitle(), name),
                        solidifyTemplateDto.getNature(),
                        CheckItem.SOLIDIFY.getCode());
            } else if(!fileSM3.equals(checksum)) {
               // 返回被篡改错误
                String format = "《%s》的电子文件[%s]被篡改。";
                return new CheckFailInfo(solidifyTemplateDto.getArchiveUUID(),
                        solidifyTemplateDto.getTitle(),
                        String.format(format, solidifyTemplateDto.getTitle(), name),
                        solidifyTemplateDto.getNature(),
                        CheckItem.SOLIDIFY.getCode());
            }
        }
        return null;
    }

    /**
     * @param archivePath 地址
     */
    private  void dealFile(String archivePath,Map<String, String> fileSMThreeMap){
        File file = new File(archivePath);
        // A missing path ends validation with a BusinessException instead of returning a failure
        // record.
        if(!file.exists()){
            throw new BusinessException(ValidatorException.ALREADY_FOUND.getCode(),ValidatorException.ALREADY_FOUND.getMessage());
        }
        // Null for a plain file or an unreadable directory; iterating it in checkFiles then
        // throws, the error is logged below, and every expected file is reported as not found.
        File[] files = file.listFiles();
        try {
            checkFiles(files,fileSMThreeMap);
        }catch (Exception e){
            // Logged without rethrowing, so validatorProcess continues with whatever digests were
            // stored before the error.
            log.error("文件转换SM3码失败:失败原因：",e);
        }
    }

    /**
     * 递归遍历文件，计算各文件的SM3值（跳过元数据描述文件）
     */
    private void checkFiles(File[] files,Map<String, String> fileSMThreeMap) throws IOException, NoSuchAlgorithmException {
        for (File file : files) {
            if (!file.isDirectory()) {
                if (!"元数据描述信息.xml".equals(file.getName())) {
                    // The map is keyed only by file name, so a same-named file deeper in another
                    // folder overwrites an earlier entry.
                    fileSMThreeMap.put(file.getName(),SM3Util.encrypt(file));
                }
            } else {
                checkFiles(file.listFiles(),fileSMThreeMap);
            }
        }
    }
}
