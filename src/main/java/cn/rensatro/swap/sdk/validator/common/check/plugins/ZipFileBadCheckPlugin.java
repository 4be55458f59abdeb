/*
 * Checks whether the zip archives that sit next to a checked file can be extracted and whether the
 * files inside them are intact, and reports each failure against one archival record. The check
 * method first reads the metadata of the file at the holder's raw check path to get a title. It
 * then lists the .zip siblings of that file and extracts each one into a temporary directory. Each
 * extracted file goes to a validator chosen by its suffix through the shared policy selection. The
 * failures are returned with start and end times and with the nature taken from the rule element.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import cn.rensatro.swap.sdk.validator.common.bo.ElementHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.check.ICheck;
import cn.rensatro.swap.sdk.validator.common.dto.Nature;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckFailInfo;
import cn.rensatro.swap.sdk.validator.common.pojo.DocumentAttribute;
import cn.rensatro.swap.sdk.validator.common.pojo.Item;
import cn.rensatro.swap.sdk.validator.common.pojo.ItemCheckResult;
import cn.rensatro.swap.sdk.validator.common.strategy.ValidatorProcessFactory;
import cn.rensatro.swap.sdk.validator.common.strategy.config.ValidatorPolicySelection;
import cn.rensatro.swap.sdk.validator.common.template.Property;
import cn.rensatro.swap.sdk.validator.common.utils.CheckUtil;
import cn.rensatro.swap.sdk.validator.common.utils.ZipFileUtil;
import cn.hutool.core.io.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import lombok.Data;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * 压缩包内容是否损坏检查
 */
@Data
@CheckPlugin(name = "zipbadfile")
public class ZipFileBadCheckPlugin extends Item implements ICheck {

    private static Logger logger = LoggerFactory.getLogger(ZipFileBadCheckPlugin.class);
    private static final String PROPERTY_TAG = "property";

    private static final String ITEM_CODE = "zipbadfile";
    /**
     * Initialised from the singleton when the object is built; getSelection brings it back if it
     * is later set to null.
     */
    public ValidatorPolicySelection validatorPolicySelection = ValidatorPolicySelection.getInstance();
    ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

    /**
     * 获取配置
     */
    public ValidatorPolicySelection getSelection() {
        // Lombok's @Data adds a public setter, so this field can be cleared; this null check makes
        // the singleton load again instead of failing.
        if (validatorPolicySelection != null) {
            return validatorPolicySelection;
        }
        validatorPolicySelection = ValidatorPolicySelection.getInstance();
        return validatorPolicySelection;
    }

    /**
     * Turns the rule element into per-check settings: the nature is looked up from the element's
     * "nature" attribute code, and the file type map starts empty.
     */
    public Result init(Element element) {
        logger.info("检测进入了 client FileBadCheckPlugin init");

        Map<String, String> fileTypeMap = new HashMap<>();
        String natureCode = element.attributeValue("nature");
        Nature nature = Nature.getByCode(natureCode);
        Result result = new Result();
        result.setFileTypeMap(fileTypeMap);
        result.setNature(nature);
        return result;
    }

    @Override
    public ItemCheckResult check(
        Element element, ElementHolder elementHolder, String archiveUUID, FileHolderContext fileHolderContext, FileHolder fileHolder)
        throws Exception {
        ZipFileBadCheckPlugin.Result resultInfo = this.init(element);
        Nature nature = resultInfo.getNature();

        logger.info("检测进入了 zipbadfile check");
        List<CheckFailInfo> exceptions = new ArrayList<>();
        ItemCheckResult result = new ItemCheckResult();
        result.setFileHolder(fileHolder);
        result.setStartTime(System.currentTimeMillis());
        result.setItemCode(ITEM_CODE);
        File checkFile = this.getFile(fileHolder.getRawCheckPath());
        // Empty defaults mean that getTitle still gets a map even when reading the metadata below
        // throws.
        Map<String, Property> metadataAttribute = Collections.emptyMap();
        List<DocumentAttribute> checkProperties = Collections.emptyList();
        try {
            checkProperties = CheckUtil.getCheckDocument(checkFile);
            metadataAttribute = CheckUtil.getCheckProperties(checkFile);
            // If the document list read from the file is empty, it is read again using the
            // path-based lookup.
            if (CollectionUtils.isEmpty(checkProperties)) {
                checkProperties = CheckUtil.getCheckDocumentInPath(checkFile);
            }
        } catch (Exception e) {
            // Errors are only logged, so the archives are still checked and the title comes from
            // whatever metadata was read.
            logger.error("获取元数据信息失败", e);
        }

        String title = CheckUtil.getTitle(metadataAttribute);

        // Only direct children of the checked file's parent directory are considered, and the name
        // match is case-sensitive, so "a.zip" is checked but "a.ZIP" is not.
        List<File> zipFiles = Arrays.asList(checkFile.getParentFile().listFiles()).stream().filter((p -> {
            return p.getName().endsWith(".zip");
        })).collect(Collectors.toList());

        if (!CollectionUtils.isEmpty(zipFiles)) {
            for (File zipFile : zipFiles) {
                // Each archive extracts into its own random temp directory, so archives with the
                // same entry names cannot overwrite each other's files. It is deleted once its
                // files are checked.
                String unzipPath = System.getProperty("java.io.tmpdir") + File.separator + UUID.randomUUID().toString();
                ZipFileUtil.unZip(zipFile, unzipPath);
                // If extraction leaves no directory, the archive is reported as unextractable and
                // its contents are not checked.
                if (!FileUtil.exist(unzipPath)) {
                    exceptions.add(new CheckFailInfo(archiveUUID, title, "《" + zipFile.getName() + "》无法解压", Nature.CUSTOM, ITEM_CODE));
                    continue;
                }
                // Hutool's loopFiles walks the directory recursively, so files in nested folders
                // inside the archive are checked as well.
                List<File> files = FileUtil.loopFiles(unzipPath);
                for (File f : files) {
                    // The validator comes from the "suffixCheckFileObj" group, keyed by file
                    // suffix, so "scan.pdf" is looked up under "pdf"; a suffix with no validator
                    // is skipped without a report.
                    ValidatorProcessFactory validatorProcessFactory =
                        getSelection().businessHandlerChooser("suffixCheckFileObj", FileUtil.getSuffix(f));
                    if (!ObjectUtils.isEmpty(validatorProcessFactory)) {
                        logger.info(String.format("当前扫描文件夹:%s,附件：%s,规则%s", f.getPath(), f.getName(), "pdf,image"));
                        // Only an explicit FALSE from the validator counts as a damaged file; each
                        // one adds its own failure entry.
                        Boolean isPass = (Boolean)validatorProcessFactory.validatorProcess(f.getPath());
                        if (isPass.equals(Boolean.FALSE)) {
                            String msg = String.format("%s 已损坏", f.getName());
                            logger.info(msg);
                            exceptions.add(new CheckFailInfo(archiveUUID, title, msg, Nature.CUSTOM, ITEM_CODE));
                        }
                    }
                }
                // Removes the temporary directory once every file in it has been checked.
                FileUtil.del(unzipPath);
            }
        }
        result.setTitle(title);
        result.setArchivalId(archiveUUID);
        result.setInfos(exceptions);
        result.setNature(nature);
        result.setEndTime(System.currentTimeMillis());
        return result;
    }

    /**
     * Holds the settings built by init; check reads only the nature from it.
     */
    @Data
    private static class Result {
        /** 不同文件存储不同配置 */
        private Map<String, String> fileTypeMap;

        /** @see Nature */
        private Nature nature;


        public Result() {}
    }
}
