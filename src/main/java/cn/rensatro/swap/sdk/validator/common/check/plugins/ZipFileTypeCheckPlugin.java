/*
 * Checks that every file packed inside each .zip file in the checked file's directory has a suffix
 * from a configured list. check reads the element's nature and format attributes and takes a title
 * from the checked file's metadata. It then unpacks each archive into its own temp directory and
 * compares each unpacked file's suffix with the list. A CheckFailInfo is recorded for each
 * mismatch and for each archive that yields no directory, and all of them are returned in one
 * ItemCheckResult that carries start and end times.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import cn.rensatro.swap.sdk.validator.common.bo.ElementHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.check.ICheck;
import cn.rensatro.swap.sdk.validator.common.check.ocr.OcrExtractUtil;
import cn.rensatro.swap.sdk.validator.common.dto.Nature;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckFailInfo;
import cn.rensatro.swap.sdk.validator.common.pojo.DocumentAttribute;
import cn.rensatro.swap.sdk.validator.common.pojo.Item;
import cn.rensatro.swap.sdk.validator.common.pojo.ItemCheckResult;
import cn.rensatro.swap.sdk.validator.common.strategy.config.ValidatorPolicySelection;
import cn.rensatro.swap.sdk.validator.common.template.Property;
import cn.rensatro.swap.sdk.validator.common.utils.CheckUtil;
import cn.rensatro.swap.sdk.validator.common.utils.ZipFileUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.apache.commons.lang3.StringUtils;
import org.apache.tika.Tika;
import org.apache.tika.exception.TikaException;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 校验同目录下压缩包内文件的格式是否符合配置的格式.
 */
@CheckPlugin(name = "zipfiletype")
@ToString
@EqualsAndHashCode(callSuper = false)
public class ZipFileTypeCheckPlugin extends Item implements ICheck {

    private static Logger logger = LoggerFactory.getLogger(ZipFileTypeCheckPlugin.class);

    private static final String PROPERTY_TAG = "property";
    private static final String ITEM_CODE = "zipfiletype";

    /**
     * Filled on first use by getSelection when it is still null, or set from outside through the
     * setter.
     */
    @Getter
    @Setter
    public ValidatorPolicySelection validatorPolicySelection;

    @Getter
    @Setter
    ExecutorService executor;

    public ZipFileTypeCheckPlugin() {
        // Each plugin instance builds its own fixed pool, with one thread per processor the JVM
        // reports.
        executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    }

    /**
     * Resolves the element's nature attribute through Nature.getByCode and wraps it in a Result;
     * that Nature is used both for the result and for each format mismatch.
     */
    public Result init(Element element) {

        logger.info("检测进入 zipfilesec");
        String natureCode = element.attributeValue("nature");
        Nature nature = Nature.getByCode(natureCode);
        Result result = new Result();
        result.setNature(nature);
        return result;
    }

    /**
     * 解压同目录下的 zip 文件,逐个检查其中文件的后缀是否在配置的格式内.
     */
    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID
            , FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {

        Result resultInfo = init(element);
        Nature nature = resultInfo.getNature();
        logger.info("检测进入了 zipfiletypecheck check");
        List<CheckFailInfo> exceptions = new ArrayList<>();
        ItemCheckResult result = new ItemCheckResult();
        result.setFileHolder(fileHolder);
        result.setStartTime(System.currentTimeMillis());
        result.setItemCode(ITEM_CODE);
        File checkFile = getFile(fileHolder.getRawCheckPath());
        Map<String, Property> metadataAttribute = Collections.emptyMap();
        List<DocumentAttribute> checkProperties = Collections.emptyList();

        // A metadata failure is logged and swallowed. If getCheckDocument throws first,
        // metadataAttribute stays the empty map and the title is taken from it.
        try {
            checkProperties = CheckUtil.getCheckDocument(checkFile);
            metadataAttribute = CheckUtil.getCheckProperties(checkFile);
            if (CollectionUtils.isEmpty(checkProperties)) {
                checkProperties = CheckUtil.getCheckDocumentInPath(checkFile);
            }
        } catch (Exception e) {
            logger.error("获取元数据信息失败", e);
        }
        String title = CheckUtil.getTitle(metadataAttribute);


        // When this attribute is missing or empty, the suffix test is skipped, so only archives
        // that fail to unpack are reported.
        String format = element.attributeValue("format");
        // Takes only the direct children of the parent directory whose names end in ".zip",
        // case-sensitive; the checked file counts too when it is itself a .zip.
        List<File> zipFiles = Arrays.asList(checkFile.getParentFile().listFiles()).stream().filter(p -> p.getName().endsWith(".zip")).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(zipFiles)) {
            for (File zipFile : zipFiles) {
                // Each archive gets its own random directory under the system temp dir, so entries
                // cannot collide. It is deleted once its files are checked.
                String unzipPath = System.getProperty("java.io.tmpdir") + File.separator + UUID.randomUUID().toString();
                ZipFileUtil.unZip(zipFile, unzipPath);
                // When unZip leaves no directory, the archive is reported under Nature.CUSTOM and
                // none of its files is checked.
                if (!FileUtil.exist(unzipPath)) {
                    exceptions.add(new CheckFailInfo(archiveUUID, title, "《" + zipFile.getName() + "》无法解压", Nature.CUSTOM, ITEM_CODE));
                } else {
                    // Walks the unpacked tree recursively, so files in nested folders are checked
                    // as well.
                    List<File> files = FileUtil.loopFiles(unzipPath);
                    for (File f : files) {
                        // The suffix must equal one of the comma-separated formats, ignoring case.
                        // With "PDF,OFD", "a.pdf" passes and "a.doc", "a.df" and "a" fail.
                        if (StringUtils.isNotEmpty(format) && !StrUtil.splitTrim(format.toLowerCase(), ',').contains(FileUtil.getSuffix(f).toLowerCase())) {
                            // The first %s is the file name and the second is the format attribute
                            // exactly as configured. For example, "a.doc" checked against
                            // "PDF,OFD" gives "《a.doc》格式与PDF,OFD格式不符。".
                            String errorString = "《%s》格式与%s格式不符。";
                            exceptions.add(new CheckFailInfo(archiveUUID, title, String.format(errorString, f.getName(), format)
                                    , nature, ITEM_CODE));
                        }
                    }
                    // This runs after every file of the archive has been checked; the suffix test
                    // throws nothing of its own here, so the loop runs to its end.
                    FileUtil.del(unzipPath);
                }
            }
        }
        result.setTitle(title);
        result.setArchivalId(archiveUUID);
        result.setInfos(exceptions);
        // Unlike the unpack failure above, mismatch entries share this configured nature.
        result.setNature(nature);
        result.setEndTime(System.currentTimeMillis());
        return result;
    }


    /**
     * Caches ValidatorPolicySelection.getInstance() on the first call. Later calls return the
     * cached value, or whatever was set through the setter.
     */
    public ValidatorPolicySelection getSelection() {
        if (validatorPolicySelection != null) {
            return validatorPolicySelection;
        } else {
            validatorPolicySelection = ValidatorPolicySelection.getInstance();
            return validatorPolicySelection;
        }
    }

    /**
     * Any openOcr other than exactly "false", null included, first takes OCR text and then appends
     * Tika text. IOException and TikaException pass through unchanged, any other exception is
     * wrapped in an IOException, and the stream is closed in finally.
     */
    private String getFileContent(File file, String openOcr) throws IOException, TikaException {
        FileInputStream fileInputStream = null;
        try {
            StringBuilder content = new StringBuilder();
            //如果不开启ocr
            if (StringUtils.equals("false", openOcr)) {
                fileInputStream = new FileInputStream(file);
                content.append(new Tika().parseToString(fileInputStream));
            } else {
                //先ocr
                content.append(OcrExtractUtil.ocrExtractRequest(file.getPath()));
                fileInputStream = new FileInputStream(file);
                //然后抽取
                content.append(new Tika().parseToString(fileInputStream));
            }
            return content.toString();
        } catch (IOException | TikaException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new IOException(ex);
        } finally {
            if (Objects.nonNull(fileInputStream)) {
                fileInputStream.close();
            }
        }
    }


    /**
     * Carries only the Nature that init reads from the element.
     */
    @Data
    private static class Result {
        private Nature nature;

    }
}
