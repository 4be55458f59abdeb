/*
 * Looks for configured keywords in the files packed inside every .zip file that sits in the same
 * directory as the checked file. check reads the element's nature and content attributes and takes
 * a title from the checked file's metadata. It then unpacks each archive into its own temp
 * directory and reads each unpacked file's text through getFileContent. A CheckFailInfo is
 * recorded for each file whose text holds a keyword, for each file whose text cannot be read, and
 * for each archive that yields no directory. All of these are returned in one ItemCheckResult that
 * carries start and end times.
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
 * 校验同目录下压缩包内的文件是否包含涉密关键词.
 */
@CheckPlugin(name = "zipfilesecret")
@ToString
@EqualsAndHashCode(callSuper = false)
public class ZipFileSecCheckPlugin extends Item implements ICheck {

    private static Logger logger = LoggerFactory.getLogger(ZipFileSecCheckPlugin.class);

    private static final String PROPERTY_TAG = "property";
    private static final String ITEM_CODE = "zipfilesecret";
    /**
     * Every occurrence of this phrase is removed from the extracted text before matching, so a
     * keyword found only inside this phrase is not reported.
     */
    private static final String WHIRTE_LIST = "涉密文件";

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

    public ZipFileSecCheckPlugin() {
        // Each plugin instance builds its own fixed pool, with one thread per processor the JVM
        // reports.
        executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    }

    /**
     * Resolves the element's nature attribute through Nature.getByCode and wraps it in a Result;
     * check later puts that Nature on the whole ItemCheckResult.
     */
    public Result init(Element element) {

        logger.info("检测进入 zipfileseccheck");
        String natureCode = element.attributeValue("nature");
        Nature nature = Nature.getByCode(natureCode);
        Result result = new Result();
        result.setNature(nature);
        return result;
    }

    /**
     * 解压同目录下的 zip 文件,逐个检查其中文件的内容是否包含配置的涉密关键词.
     */
    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID
            , FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {

        Result resultInfo = init(element);
        Nature nature = resultInfo.getNature();
        logger.info("检测进入了 ZipFileCheckPlugin check");
        List<CheckFailInfo> exceptions = new ArrayList<>();
        ItemCheckResult result = new ItemCheckResult();
        result.setFileHolder(fileHolder);
        result.setStartTime(System.currentTimeMillis());
        result.setItemCode(ITEM_CODE);
        File checkFile = getFile(fileHolder.getRawCheckPath());
        Map<String, Property> metadataAttribute = Collections.emptyMap();
        List<DocumentAttribute> checkProperties = Collections.emptyList();

        // A metadata failure is logged and swallowed. If getCheckDocument throws first,
        // getCheckProperties never runs, so metadataAttribute stays the empty map and the title is
        // taken from it.
        try {
            checkProperties = CheckUtil.getCheckDocument(checkFile);
            metadataAttribute = CheckUtil.getCheckProperties(checkFile);
            if (CollectionUtils.isEmpty(checkProperties)) {
                // Falls back to a lookup by path when the document itself yields no attributes.
                checkProperties = CheckUtil.getCheckDocumentInPath(checkFile);
            }
        } catch (Exception e) {
            logger.error("获取元数据信息失败", e);
        }
        String title = CheckUtil.getTitle(metadataAttribute);

        // Holds the keywords separated by "、"; for example "A、B" yields the two keywords A and B.
        String secValue = element.attributeValue("content");
        // Takes only the direct children of the checked file's parent directory. The match on
        // ".zip" is case-sensitive, so a name ending in ".ZIP" is skipped, and the checked file is
        // included when it is itself a .zip.
        List<File> zipFiles = Arrays.asList(checkFile.getParentFile().listFiles()).stream().filter(p -> p.getName().endsWith(".zip")).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(zipFiles)) {
            for (File zipFile : zipFiles) {
                // Each archive gets its own random directory under the system temp dir, so entries
                // from different archives or runs cannot overwrite each other. It is deleted once
                // its files are scanned.
                String unzipPath = System.getProperty("java.io.tmpdir") + File.separator + UUID.randomUUID().toString();
                ZipFileUtil.unZip(zipFile, unzipPath);
                // When unZip leaves no directory at unzipPath, the archive is reported as
                // unreadable and none of its content is scanned.
                if (!FileUtil.exist(unzipPath)) {
                    exceptions.add(new CheckFailInfo(archiveUUID, title, "《" + zipFile.getName() + "》无法解压", Nature.CUSTOM, ITEM_CODE));
                } else {
                    // Walks the unpacked tree recursively, so files in nested folders are checked
                    // as well.
                    List<File> files = FileUtil.loopFiles(unzipPath);
                    for (File f : files) {

                        try {
                            // Passing "false" selects plain Tika extraction with no OCR step.
                            String content = getFileContent(f, "false");
                            List<String> containsValue = new ArrayList<>();
                            for (String value : secValue.split("、")) {
                                // For example, with keywords "A、B" and text "xxBxx", only B is
                                // collected, and the message lists "[B]".
                                if (content.replaceAll(WHIRTE_LIST, "").contains(value)) {
                                    containsValue.add(value);
                                }
                            }
                            if (!CollectionUtils.isEmpty(containsValue)) {
                                exceptions.add(new CheckFailInfo(archiveUUID, title, f.getName() + " 包含 "
                                        + containsValue.toString() + " 涉密内容。", Nature.CUSTOM, ITEM_CODE));
                            }
                        } catch (Exception e) {
                            logger.error(f.getName() + " ocr 识别失败");
                            e.printStackTrace();
                            exceptions.add(new CheckFailInfo(archiveUUID, title, f.getName() + " ocr 识别失败", Nature.CUSTOM, ITEM_CODE));
                        }
                    }
                    // This runs after every file of the archive has been handled, because each
                    // per-file failure is caught inside the loop.
                    FileUtil.del(unzipPath);
                }
            }
        }

        result.setTitle(title);
        result.setArchivalId(archiveUUID);
        result.setInfos(exceptions);
        // The result carries the configured nature, while each failure entry above is tagged
        // Nature.CUSTOM.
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
     * wrapped in an IOException, and the stream is closed in finally on every path.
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
