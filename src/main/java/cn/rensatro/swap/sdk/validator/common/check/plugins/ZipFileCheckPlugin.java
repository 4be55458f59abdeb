/*
 * Checks the zip archives that sit beside an archived file. The checks come from property elements
 * in an XML config element. check first calls init to parse that config, then reads a title from
 * the file's metadata and lists every .zip file in the file's parent directory. Each zip is
 * unpacked into its own temp directory, and each enabled property runs one of three scans over the
 * unpacked files: a damaged-file test, a keyword scan or a suffix test. Every problem becomes a
 * CheckFailInfo in one ItemCheckResult, and the temp directory is deleted before the next zip.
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
import cn.rensatro.swap.sdk.validator.common.strategy.ValidatorProcessFactory;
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
import lombok.NoArgsConstructor;
import org.apache.commons.lang3.StringUtils;
import org.apache.tika.Tika;
import org.apache.tika.exception.TikaException;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * 检测该压缩文件夹下所有的ZIP文件是否为损坏文件  + 压缩文件检测
 * 文件格式检测
 */
@Data
@CheckPlugin(
                name = "zipfilecheck"
)
public class ZipFileCheckPlugin extends Item implements ICheck {
    /**
     * 日志
     */
    private static Logger logger = LoggerFactory.getLogger(ZipFileCheckPlugin.class);
    /**
     * 配置文件property标签
     */
    private static final String PROPERTY_TAG = "property";
    /**
     * Stamped on the result and on every failure entry this plugin reports.
     */
    private static final String ITEM_CODE = "zipfilecheck";
    /**
     * Filled in on first use by getSelection and reused on later calls.
     */
    public ValidatorPolicySelection validatorPolicySelection;
    ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

    /**
     * Collects every property element below the given element in document order, and reads the
     * element's nature attribute into a Nature through Nature.getByCode. The element itself is
     * never treated as a property, even if its name is property.
     */
    public Result init(Element element) {
        logger.info("检测进入 ContentDataIntegrityPlugin");
        List<ZipFileCheckProperty> properties = new ArrayList<>();
        //初始化Item检测配置信息
        List<Element> elements = element.elements();
        for (Element e : elements) {
            getPropertis(e, properties);
        }
        //获取问题性质
        String natureCode = element.attributeValue("nature");

        //转换枚举类
        Nature nature = Nature.getByCode(natureCode);

        Result result = new Result();
        result.setProperties(properties);
        result.setNature(nature);
        return result;
    }
    /**
     * Searches depth first. A property element is turned into a ZipFileCheckProperty and its own
     * children are not searched, while any other element is only searched through.
     */
    private void getPropertis(Element element, List<ZipFileCheckProperty> properties) {
        if (PROPERTY_TAG.equals(element.getName())) {
            ZipFileCheckProperty property = new ZipFileCheckProperty(element);
            properties.add(property);
        } else {
            List<Element> elements = element.elements();
            for (Element e : elements) {
                getPropertis(e, properties);
            }
        }

    }

    /**
     * Steps run in order: parse config, read metadata and title, then check each sibling zip. Only
     * the config-driven zipfileType failures use the configured nature; unzip, damaged-file and
     * keyword failures always use Nature.CUSTOM.
     */
    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID, FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {
        Result resultInfo = this.init(element);
        //获取问题性质
        Nature nature = resultInfo.getNature();
        logger.info("检测进入了 ZipFileCheckPlugin check");
        List<CheckFailInfo> exceptions = new ArrayList<>();
        ItemCheckResult result = new ItemCheckResult();
        result.setFileHolder(fileHolder);
        result.setStartTime(System.currentTimeMillis());
        result.setItemCode(ITEM_CODE);
        File file = getFile(fileHolder.getRawCheckPath());

        // Empty defaults let getTitle still run when reading the metadata throws, since that
        // exception is only logged.
        Map<String, Property> metadataAttribute = Collections.emptyMap();
        List<DocumentAttribute> checkProperties = Collections.emptyList();
        try {
            checkProperties = CheckUtil.getCheckDocument(file);
            metadataAttribute = CheckUtil.getCheckProperties(file);
            // When the file yields no document attributes, the lookup by path is tried instead.
            if (CollectionUtils.isEmpty(checkProperties)){
                checkProperties = CheckUtil.getCheckDocumentInPath(file);
            }
        } catch (Exception e) {
            logger.error("获取元数据信息失败", e);
        }
        String title = CheckUtil.getTitle(metadataAttribute);

        List<ZipFileCheckProperty> properties = resultInfo.getProperties();
        // 获取父目录所有zip文件
        List<File> zipFiles = Arrays.asList(file.getParentFile().listFiles()).stream()
                .filter(p -> p.getName().endsWith(".zip"))
                .collect(Collectors.toList());
        // Only names ending in lowercase ".zip" are kept, so "A.ZIP" is skipped. The checked file
        // is included when it is itself such a zip.
        if (!CollectionUtils.isEmpty(zipFiles)){

            for (File zipFile:zipFiles) {
                // Each zip gets its own random directory under the system temp dir, so entries
                // with the same name in different archives never overwrite each other. It is
                // deleted once every property has been checked.
                String unzipPath = System.getProperty("java.io.tmpdir") + File.separator + UUID.randomUUID().toString();

                ZipFileUtil.unZip(zipFile,unzipPath);
                // A missing target directory after unZip is taken as an archive that cannot be
                // unpacked. The zip is reported and no property runs on it.
                if (!FileUtil.exist(unzipPath)){
                    exceptions.add(new CheckFailInfo(archiveUUID, title, "《"+zipFile.getName()+"》无法解压", Nature.CUSTOM, ITEM_CODE));
                    continue;
                }
                // Each enabled property is applied to every zip in turn. State must be exactly
                // "true", and the checkType branches below are separate ifs, so a property runs
                // one branch at most.
                for (ZipFileCheckProperty property:properties) {
                    if (property.getState().equals("true")){
                        //获取压缩包文件文件夹中的所有文件
                        if (property.getCheckType().equals("zipbadfile")){
                            // loopFiles walks the unpacked tree recursively and returns files
                            // only.
                            List<File> files = FileUtil.loopFiles(unzipPath);
                            for (File f:files) {
                                // The validator is chosen by the file's suffix under the
                                // "suffixCheckFileObj" key. A file whose suffix has no validator
                                // is not checked at all.
                                ValidatorProcessFactory validatorProcessFactory = getSelection().businessHandlerChooser("suffixCheckFileObj", FileUtil.getSuffix(f));
                                if (!ObjectUtils.isEmpty(validatorProcessFactory)) {
                                    logger.info(String.format("当前扫描文件夹:%s,附件：%s,规则pdf,image", f.getPath(), f.getName()));
                                    // The validator's result is read as a Boolean. Only an
                                    // explicit false is reported as damaged.
                                    Boolean isPass = (Boolean) validatorProcessFactory.validatorProcess(f.getPath());
                                    if (isPass.equals(Boolean.FALSE)) {
                                        String msg = String.format("%s 已损坏", f.getName());
                                        logger.info(msg);
                                        exceptions.add(new CheckFailInfo(archiveUUID, title, msg, Nature.CUSTOM, ITEM_CODE));

                                    }
                                }
                            }
                        }
                        if (property.getCheckType().equals("zipfilesecret")){
                            //获取压缩包文件文件夹中的所有文件
                            List<File> files = FileUtil.loopFiles(unzipPath);
                            for (File f:files) {
                                try {
                                    // With "false", only Tika text is read. An unreadable file
                                    // makes getFileContent throw and is reported below.
                                    String content = getFileContent(f,"false");
                                    List<String> containsValue =new ArrayList<>();
                                    // Content holds keywords separated by "、". For example, with
                                    // content "机密、绝密" and text that contains only "绝密", the
                                    // message lists [绝密].
                                    for (String value:property.getContent().split("、")) {
                                        if (content.contains(value)){
                                            containsValue.add(value);
                                        }
                                    }
                                    if (!CollectionUtils.isEmpty(containsValue)){
                                        exceptions.add(new CheckFailInfo(archiveUUID, title, f.getName()+" 包含 "+containsValue.toString()+" 涉密内容。", Nature.CUSTOM, ITEM_CODE));
                                    }
                                }catch (Exception e){
                                    logger.error(f.getName()+" ocr 识别失败");
                                    e.printStackTrace();
                                    exceptions.add(new CheckFailInfo(archiveUUID, title, f.getName()+" ocr 识别失败", Nature.CUSTOM, ITEM_CODE));

                                    continue;
                                }

                            }
                        }
                        // This is the only branch that reports with the nature from the config.
                        if (property.getCheckType().equals("zipfileType")){
                            List<File> files = FileUtil.loopFiles(unzipPath);
                            String format = property.getFormat();
                            for (File f:files) {
                                // The check is skipped when format is empty. Otherwise the file's
                                // suffix must equal one of the comma-separated formats, ignoring
                                // case, e.g. format "PDF,OFD" accepts suffix "ofd" but not "df".
                                if(StringUtils.isNotEmpty(format) && !StrUtil.splitTrim(format.toLowerCase(), ',').contains(FileUtil.getSuffix(f).toLowerCase())){
                                    String errorString="《%s》格式与%s格式不符。";
                                    exceptions.add(new CheckFailInfo(archiveUUID, title,  String.format(errorString,f.getName(),format), nature, ITEM_CODE));

                                }
                            }
                        }

                    }

                }
                // Runs after all properties have seen this zip, so every branch reads the same
                // unpacked files.
                FileUtil.del(unzipPath);
            }
        }
        for (ZipFileCheckProperty property:properties) {
            if (property.getState().equals("true")) {
                if (property.getCheckType().equals("")){

                }
            }
        }

        // Title, id and failures are set after all zips are done. The end time therefore covers
        // unpacking and every scan.
        result.setTitle(title);
        result.setArchivalId(archiveUUID);
        result.setInfos(exceptions);
        //问题性质
        result.setNature(nature);
        result.setEndTime(System.currentTimeMillis());
        return result;
    }
    /**
     * Fetches the shared ValidatorPolicySelection instance on first call and caches it in the
     * field for later calls.
     */
    public ValidatorPolicySelection getSelection() {
        if (validatorPolicySelection != null) {
            return validatorPolicySelection;
        }

        validatorPolicySelection = ValidatorPolicySelection.getInstance();

        return validatorPolicySelection;
    }

    /**
     * Carries what init parsed, the property list and the nature, back to check for a single call.
     */
    @Data
    private static class Result {
        private List<ZipFileCheckProperty> properties;
        private Nature nature;
    }



    /**
     * With "false", only Tika text is read; any other value puts OCR text first and then Tika
     * text. Any failure while reading is thrown as an IOException. The stream is closed on every
     * path once it has been opened.
     */
    private String getFileContent(File file,String openOcr) throws IOException, TikaException {
        // Starts as null so the finally block can tell whether a stream was ever opened.
        FileInputStream fileInputStream = null;
        try{
            StringBuilder content = new StringBuilder();
            if (StringUtils.equals("false",openOcr)) {
                fileInputStream = new FileInputStream(file);
                content.append(new Tika().parseToString(fileInputStream));
            }else{
                // OCR runs on the path before the stream is opened, so an OCR failure leaves
                // nothing to close.
                content.append(OcrExtractUtil.ocrExtractRequest(file.getPath()));
                fileInputStream = new FileInputStream(file);
                content.append(new Tika().parseToString(fileInputStream));
            }
            return content.toString();
        }catch (Exception ex){
            throw new IOException(ex);
        }finally {
            if (Objects.nonNull(fileInputStream)){
                fileInputStream.close();
            }
        }


    }
    /**
     * Holds one property element's attributes. Any attribute missing from the element is left
     * null.
     */
    @Data
    @NoArgsConstructor
    static class ZipFileCheckProperty {

        private String checkType;
        private String checkName;
        /**
         * Keyword list read by the zipfilesecret branch.
         */
        private String content;
        /**
         * Comma-separated list of allowed suffixes read by the zipfileType branch. When empty, the
         * suffix test is skipped.
         */
        private String format;
        /**
         * Only the exact text "true" enables the property in check.
         */
        private String state;

        public ZipFileCheckProperty(Element element) {
            this.checkType = element.attributeValue("checkType");
            this.checkName = element.attributeValue("checkName");
            this.state = element.attributeValue("state");
            this.content = element.attributeValue("content");
            this.format = element.attributeValue("format");
        }
    }
}
