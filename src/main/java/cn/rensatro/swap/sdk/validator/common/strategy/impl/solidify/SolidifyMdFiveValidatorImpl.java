/*
 * Checks that the files of an unpacked archive package are unchanged by hashing every file under
 * the package directory with MD5 and comparing the hashes with the checksums recorded for the
 * archive. validatorProcess has dealFile walk the directory tree through the recursive checkFiles,
 * which fills a per-call map from bare file name to hash. It then looks up each expected file in
 * that map. The first missing or mismatching file yields a CheckFailInfo tagged with the solidify
 * check item.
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
import cn.rensatro.swap.sdk.validator.common.utils.Md5Utils;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 固化校验-MD5校验方式
 */

@ValidatorAnnotation(type = ValidatorConstant.SolidifyValidity.SOLIDIFY_VALIDITY, source = ValidatorConstant.SolidifyValidity.MD5)
public class SolidifyMdFiveValidatorImpl implements ValidatorProcessFactory<CheckFailInfo, SolidifyTemplateDto> {
    private static final Logger log = LoggerFactory.getLogger(SolidifyMdFiveValidatorImpl.class);

    @Override
    public CheckFailInfo validatorProcess(SolidifyTemplateDto solidifyTemplateDto) {
        // Built fresh on every call, so nothing is shared between archives; keys are bare file
        // names with no directory part.
        Map<String, String> fileMd5Map = new HashMap<>();
        dealFile(solidifyTemplateDto.getPath(), fileMd5Map);
        List<DocumentAttribute> documentAttributes = solidifyTemplateDto.getCheckProperties();
        // Entries are checked in list order and the method returns at the first failure, so at
        // most one problem is reported per archive; an empty list returns null straight away.
        for (DocumentAttribute documentAttribute: documentAttributes) {
            String name = documentAttribute.getName();
            String checksum = documentAttribute.getChecksum();
            String fileMD5 = fileMd5Map.get(name); // fileMd5Map中获取文件的MD5值
            // Null here also covers files that were never hashed, because dealFile logs hashing
            // errors and keeps whatever entries were stored before the error.
            if(fileMD5 == null){
                // 返回在数据包中未找到
                String format = "《%s》的电子文件[%s]未在数据包中找到。";
                return new CheckFailInfo(solidifyTemplateDto.getArchiveUUID(),
                        solidifyTemplateDto.getTitle(),
                        String.format(format, solidifyTemplateDto.getTitle(), name),
                        solidifyTemplateDto.getNature(),
                        CheckItem.SOLIDIFY.getCode());
            } else if(!fileMD5.equals(checksum)) {
                // 返回被篡改错误
                String format = "《%s》的电子文件[%s]被篡改。";
                return new CheckFailInfo(solidifyTemplateDto.getArchiveUUID(),
                        solidifyTemplateDto.getTitle(),
                        String.format(format, solidifyTemplateDto.getTitle(), name),
                        solidifyTemplateDto.getNature(),
                        CheckItem.SOLIDIFY.getCode());
            }
        }
        return null; // 没有校验失败信息，表示成功
    }

    /**
     * @param archivePath 数据包目录路径
     * @param fileMd5Map 文件名到MD5值的映射
     */
    private void dealFile(String archivePath, Map<String, String> fileMd5Map) {
        File archiveFile = new File(archivePath);
        // A path that does not exist stops validation with a BusinessException rather than a
        // CheckFailInfo.
        if (!archiveFile.exists()) {
            throw new BusinessException(ValidatorException.ALREADY_FOUND.getCode(),
                    ValidatorException.ALREADY_FOUND.getMessage());
        }
        // listFiles returns null when the path is a plain file or cannot be listed; the loop in
        // checkFiles then throws, the catch below logs it, and the map stays empty, so the first
        // expected file is reported as not found.
        File[] archiveFiles = archiveFile.listFiles();
        try {
            checkFiles(archiveFiles, fileMd5Map);
        } catch (Exception e) {
            // The error is only logged and not rethrown, so validation goes on with the partial
            // map.
            log.error("文件转换MD5码失败:失败原因：", e);
        }
    }

    /**
     * 递归遍历文件，计算各文件的MD5值（跳过元数据描述文件）
     */
    private void checkFiles(File[] files, Map<String, String> fileMd5Map) throws IOException, NoSuchAlgorithmException {
        for (File file : files) {
            if (!file.isDirectory()) {
                if (!"元数据描述信息.xml".equals(file.getName())) {
                    // Same-named files in different subdirectories share one key, so the one
                    // visited last replaces the earlier hash.
                    fileMd5Map.put(file.getName(), Md5Utils.getFileMD5String(file));
                }
            } else {
                checkFiles(file.listFiles(), fileMd5Map);
            }
        }
    }

}
