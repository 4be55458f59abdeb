/*
 * Compares the files actually present in an archive package directory with the document attributes
 * recorded for it, and reports each mismatch as a failure. check parses the plugin's XML
 * configuration through init. It then gets the expected DocumentAttribute list either from the
 * holder's mapping or from the package metadata. dealFile and checkFiles walk the directory tree
 * into one map that goes from file name and absolute path to the measured attributes. Each
 * expected document is looked up in that map and compared on every enabled property's check type,
 * and all failures gather in one list that becomes the ItemCheckResult.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import cn.rensatro.swap.sdk.validator.common.bo.ElementHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.check.ICheck;
import cn.rensatro.swap.sdk.validator.common.check.constant.CheckItem;
import cn.rensatro.swap.sdk.validator.common.dto.Nature;
import cn.rensatro.swap.sdk.validator.common.exception.BusinessException;
import cn.rensatro.swap.sdk.validator.common.exception.ValidatorException;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckFailInfo;
import cn.rensatro.swap.sdk.validator.common.pojo.DocumentAttribute;
import cn.rensatro.swap.sdk.validator.common.pojo.Item;
import cn.rensatro.swap.sdk.validator.common.pojo.ItemCheckResult;
import cn.rensatro.swap.sdk.validator.common.pojo.Property;
import cn.rensatro.swap.sdk.validator.common.utils.CheckUtil;
import cn.rensatro.swap.sdk.validator.common.utils.FileSizeUtil;
import cn.hutool.core.util.StrUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * 描述:
 * <p> 电子文件属性检测插件
 *
 */
@CheckPlugin(name = "electric")
public class ElectronicAttributeCheckPlugin extends Item implements ICheck {

    private static Logger logger = LoggerFactory.getLogger(ElectronicAttributeCheckPlugin.class);
    /**
     * Tag name that marks one configured check inside the plugin's XML element; getPropertis
     * collects only elements with this name.
     */
    private static final String PROPERTY_TAG = "property";

    /**
     * Builds the result for one archive, parsing the configuration from element on every call. Any
     * exception escaping the steps below is printed and swallowed, including the BusinessException
     * that dealFile throws for a missing path. The result is still returned, carrying the failures
     * collected up to that point.
     */
    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID, FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {
        Result config = init(element);
        logger.info("检测进入了 ElectronicAttributeCheckPlugin check");
        // The package root; expected document names are resolved relative to it.
        String archivePath = fileHolder.getRawCheckPath();
        List<CheckFailInfo> exceptions = new ArrayList<>();
        ItemCheckResult result = new ItemCheckResult();
        result.setFileHolder(fileHolder);
        result.setStartTime(System.currentTimeMillis());
        result.setItemCode("electric");
        String title = fileHolder.getTitle();
        try {
            // Filled by dealFile: keys are both bare file names and absolute paths, each mapping
            // to the attributes read from that file.
            Map<String, Map<String, String>> fileElectricAttribute = new HashMap<>();
            List<DocumentAttribute> checkProperties = new ArrayList<>();
            // In mapping mode the expected attributes come from the holder. Otherwise they are
            // read from the package's metadata. If that read fails the list stays empty, no
            // document is checked, and the failed read is reported.
            if (fileHolder.isMappingMode()) {
                checkProperties = fileHolder.getDocumentAttrByMapping();
            } else {
                try {
                    File archiveFile = getFile(archivePath);
                    checkProperties = CheckUtil.getCheckDocument(archiveFile);
                } catch (Exception e) {
                    logger.error("获取元数据信息失败");
                    exceptions.add(new CheckFailInfo(archiveUUID, title,
                            String.format("《%s》获取元数据信息失败，无法检测电子文件属性。", title), config.getNature(), CheckItem.ELECTRIC.getCode()));
                }
            }

            // Runs after the metadata read, so a metadata failure is already in the list if this
            // scan throws and ends the check through the outer catch.
            dealFile(fileHolder.getRawCheckPath(), fileElectricAttribute);


            for (DocumentAttribute documentAttribute : checkProperties) {
                // The recorded name is joined to the package root, so a name holding a relative
                // subpath can match a file in a subdirectory through its absolute-path key.
                String filePath = new File(archivePath).getAbsolutePath() + File.separator + documentAttribute.getName();
                Map<String, String> fileAttr = fileElectricAttribute.get(new File(filePath).getAbsolutePath());
                if (fileAttr == null) {
                    // Fallback by bare name; when files in different subdirectories share a name,
                    // the one scanned last holds this key.
                    fileAttr = fileElectricAttribute.get(documentAttribute.getName());
                }
                // A document found under neither key gets a single not-found failure and skips
                // every attribute check.
                if (fileAttr == null) {
                    String format = "《%s》中[%s]在数据包中未找到，一致性检测失败。";
                    exceptions.add(new CheckFailInfo(archiveUUID, title,
                            String.format(format, title, documentAttribute.getName()), config.getNature(), CheckItem.ELECTRIC.getCode()));
                    continue;
                }
                // Each enabled property adds at most one failure, so one document can collect
                // several, one per failed check type.
                for (ElectronicAttributeCheckProperty property : config.getProperties()) {
                    // Only the exact lowercase string "true" enables a check; any other value or a
                    // missing state skips it.
                    if ("true".equals(property.getState())) {
                        String checkType = property.getCheckType();
                        if (DocumentAttr.NAME.code.equals(checkType)) {
                            // Case-sensitive comparison; a bare-name match always carries the same
                            // name, so a mismatch here can only come from an absolute-path match.
                            if (!documentAttribute.getName().equals(fileAttr.get(DocumentAttr.NAME.code))) {
                                String format = "《%s》中[%s]文件名与原始文件名不一致。";
                                exceptions.add(new CheckFailInfo(archiveUUID, title,
                                        String.format(format, title, documentAttribute.getName()), config.getNature(), CheckItem.ELECTRIC.getCode()));
                            }
                        } else if (DocumentAttr.SIZE.code.equals(checkType)) {
                            // The measured size was stored as a decimal string and is parsed back
                            // here before FileSizeUtil compares it with the recorded size.
                            if (!FileSizeUtil.sizeEquals(Long.valueOf(fileAttr.get(DocumentAttr.SIZE.code)), documentAttribute.getSize())) {
                                String format = "《%s》中[%s]文件大小与原始文件大小不一致。";
                                exceptions.add(new CheckFailInfo(archiveUUID, title,
                                        String.format(format, title, documentAttribute.getName()), config.getNature(), CheckItem.ELECTRIC.getCode()));
                            }
                        } else if (DocumentAttr.FORMAT.code.equals(checkType)) {
                            // Format is compared ignoring case, so "PDF" and "pdf" match; a missing
                            // format does not match.
                            if (!StrUtil.equalsIgnoreCase(documentAttribute.getFormat(), fileAttr.get(DocumentAttr.FORMAT.code))) {
                                String format = "《%s》中[%s]文件格式与原始格式不一致。";
                                exceptions.add(new CheckFailInfo(archiveUUID, title,
                                        String.format(format, title, documentAttribute.getName()), config.getNature(), CheckItem.ELECTRIC.getCode()));
                            }
                        } else if (DocumentAttr.MODIFYDATE.code.equals(checkType)) {
                            // Only the first ten characters of the recorded date, its yyyy-MM-dd
                            // part, are compared with the file's modification day. A shorter or
                            // missing value does not match.
                            if (!StrUtil.equals(StrUtil.sub(documentAttribute.getCreationDate(), 0, 10), fileAttr.get(DocumentAttr.MODIFYDATE.code))) {
                                logger.info("原始创建时间为：" + documentAttribute.getCreationDate() + "  文件创建时间为：" + fileAttr.get(DocumentAttr.MODIFYDATE.code));
                                String format = "《%s》中[%s]文件创建时间与原始文件创建时间不一致。";
                                exceptions.add(new CheckFailInfo(archiveUUID, title,
                                        String.format(format, title, documentAttribute.getName()), config.getNature(), CheckItem.ELECTRIC.getCode()));
                            }
                        } else {
                            // A check type that matches none of the four DocumentAttr codes is
                            // only logged and adds no failure.
                            logger.info("配置规则中未找到对应的检测类型！！！！！！");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        result.setTitle(title);
        result.setArchivalId(archiveUUID);
        result.setInfos(exceptions);
        // The nature comes from the configuration, whether or not any failure was found.
        result.setNature(config.getNature());
        result.setEndTime(System.currentTimeMillis());
        return result;
    }


    /**
     * Entry point of the directory scan. An empty or null path returns at once and leaves the map
     * empty, so every expected document is then reported as not found. Any exception thrown while
     * scanning the tree is logged and not rethrown.
     */
    private void dealFile(String archivePath, Map<String, Map<String, String>> fileElectricAttribute) {
        if (StringUtils.isEmpty(archivePath)) {
            return;
        }
        File archiveFile = new File(archivePath);
        if (!archiveFile.exists()) {
            throw new BusinessException(ValidatorException.ALREADY_FOUND.getCode(),
                    ValidatorException.ALREADY_FOUND.getMessage());
        }
        File[] archiveFiles = archiveFile.listFiles();
        try {
            // The tree is scanned when the top level holds any entry. A null listing (path is not
            // a directory) leaves the map empty.
            if (archiveFiles != null && archiveFiles.length > 0) {
                checkFiles(archiveFiles, fileElectricAttribute);
            }
        } catch (Exception e) {
            logger.error("文件转换MD5码失败:失败原因：", e);
        }
    }


    /**
     * Walks the tree depth first and records each regular file under two keys, its bare name and
     * its absolute path. Directories are recursed into, and a null or empty listing ends that
     * branch. A file named 元数据描述信息.xml is skipped, so it is never treated as a document.
     */
    private void checkFiles(File[] files, Map<String, Map<String, String>> fileElectricAttribute) throws IOException, NoSuchAlgorithmException {
        if (files == null || files.length == 0) {
            return;
        }
        for (File file : files) {
            if (!file.isDirectory()) {
                if (!"元数据描述信息.xml".equals(file.getName())) {
                    // Each key gets its own map from a separate attribute read; a later file with
                    // the same bare name replaces the earlier entry under that key.
                    fileElectricAttribute.put(file.getName(), getFileElectricAttribute(file));
                    fileElectricAttribute.put(file.getAbsolutePath(), getFileElectricAttribute(file));
                }
            } else {
                checkFiles(file.listFiles(), fileElectricAttribute);
            }
        }
    }


    /**
     * Reads the four attributes compared in check into a map keyed by DocumentAttr codes. The
     * attribute read comes before any put, so if it fails the error is logged and an empty map is
     * returned.
     */
    private Map<String, String> getFileElectricAttribute(File file) {
        Map<String, String> attrMap = new HashMap<>();
        try {
            Path filePath = file.toPath();
            BasicFileAttributes attributes = Files.readAttributes(filePath, BasicFileAttributes.class);
            // The modification instant is converted at a fixed UTC+8 offset rather than the system
            // zone, so an instant at 20:00 UTC falls on the following calendar day here.
            LocalDateTime localDateTime = attributes.lastModifiedTime().toInstant().atZone(ZoneId.of("GMT+08:00")).toLocalDateTime();
            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            String modifyDate = localDateTime.format(dateTimeFormatter);
            String fileName = file.getName();
            attrMap.put(DocumentAttr.NAME.code, fileName);
            // Byte length from File.length, kept as a decimal string.
            attrMap.put(DocumentAttr.SIZE.code, String.valueOf(file.length()));
            // Format is the text after the last dot, so "report.PDF" gives "PDF"; a name with no
            // dot makes lastIndexOf return -1, and then the whole name is used.
            attrMap.put(DocumentAttr.FORMAT.code, fileName.substring(fileName.lastIndexOf(".") + 1));
            attrMap.put(DocumentAttr.MODIFYDATE.code, modifyDate);
        } catch (IOException e) {
            logger.error("文件读取属性失败");
        }
        return attrMap;
    }


    /**
     * Parses the plugin configuration. Every property element found at any depth below the
     * element's direct children becomes one check, in document order, and the element's own tag is
     * not tested. The element's nature attribute is resolved through Nature.getByCode.
     */
    public Result init(Element element) {
        logger.info("检测进入了 ElectronicAttributeCheckPlugin init");
        List<ElectronicAttributeCheckProperty> properties = new ArrayList<ElectronicAttributeCheckProperty>();
        @SuppressWarnings("unchecked")
        List<Element> elements = element.elements();
        for (Element e : elements) {
            getPropertis(e, properties);
        }
        String natureCode = element.attributeValue("nature");
        Nature nature = Nature.getByCode(natureCode);

        Result result = new Result();
        result.setProperties(properties);
        result.setNature(nature);
        return result;
    }

    /**
     * The four comparable attributes. code is the key used in the measured attribute map and also
     * the exact value a configured checkType must equal to select that comparison; name is a
     * readable label.
     */
    enum DocumentAttr {
        NAME("name", "文件名"),
        SIZE("size", "文件大小"),
        FORMAT("format", "文件格式"),
        /**
         * The modification-day comparison is selected by the code "createData", which a
         * configuration's checkType must match exactly.
         */
        MODIFYDATE("createData", "修改时间");
        private String code;
        private String name;

        DocumentAttr(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * 解析属性标签
     *
     * @param element 节点
     * @param properties 属性
     */
    private void getPropertis(Element element, List<ElectronicAttributeCheckProperty> properties) {
        // Recursion stops at a property element, so any property element nested inside another
        // property is not collected.
        if (PROPERTY_TAG.equals(element.getName())) {
            ElectronicAttributeCheckProperty property = new ElectronicAttributeCheckProperty(element);
            properties.add(property);
        } else {
            List<Element> elements = element.elements();
            for (Element e : elements) {
                getPropertis(e, properties);
            }
        }
    }

    /**
     * One configured check read from a property element's attributes: checkType chooses the
     * DocumentAttr comparison and state enables it, while code and name go to the Property base.
     */
    static class ElectronicAttributeCheckProperty extends Property {

        private String checkType;
        private String checkName;
        private String state;

        public ElectronicAttributeCheckProperty() {
        }

        public ElectronicAttributeCheckProperty(Element element) {
            checkType = element.attributeValue("checkType");
            checkName = element.attributeValue("checkName");
            state = element.attributeValue("state");
            setCode(element.attributeValue("code"));
            setName(element.attributeValue("name"));
        }


        public String getCheckType() {
            return checkType;
        }

        public String getCheckName() {
            return checkName;
        }

        public String getState() {
            return state;
        }

        public void setCheckType(String checkType) {
            this.checkType = checkType;
        }

        public void setCheckName(String checkName) {
            this.checkName = checkName;
        }

        public void setState(String state) {
            this.state = state;
        }
    }

    /**
     * Parsed configuration returned by init and read by check; equality and hash are value-based
     * over the property list and nature.
     */
    private static class Result {
        private List<ElectronicAttributeCheckProperty> properties;
        private Nature nature;

        public Result() {
        }

        public List<ElectronicAttributeCheckProperty> getProperties() {
            return properties;
        }

        public Nature getNature() {
            return nature;
        }

        public void setProperties(List<ElectronicAttributeCheckProperty> properties) {
            this.properties = properties;
        }

        public void setNature(Nature nature) {
            this.nature = nature;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof ElectronicAttributeCheckPlugin.Result)) return false;
            final ElectronicAttributeCheckPlugin.Result other = (ElectronicAttributeCheckPlugin.Result) o;
            // canEqual lets a subclass refuse equality, which keeps the comparison symmetric.
            if (!other.canEqual(this)) return false;
            final Object this$properties = this.getProperties();
            final Object other$properties = other.getProperties();
            if (this$properties == null ? other$properties != null : !this$properties.equals(other$properties))
                return false;
            final Object this$nature = this.getNature();
            final Object other$nature = other.getNature();
            if (this$nature == null ? other$nature != null : !this$nature.equals(other$nature)) return false;
            return true;
        }

        protected boolean canEqual(Object other) {
            return other instanceof ElectronicAttributeCheckPlugin.Result;
        }

        @Override
        public int hashCode() {

            // Combines the two field hashes with multiplier 59 and uses 43 for a null field; with
            // both fields null the result is (1*59+43)*59+43 = 6061.
            final int PRIME = 59;
            int result = 1;
            final Object $properties = this.getProperties();
            result = result * PRIME + ($properties == null ? 43 : $properties.hashCode());
            final Object $nature = this.getNature();
            result = result * PRIME + ($nature == null ? 43 : $nature.hashCode());

            return result;
        }

        @Override
        public String toString() {
            return "ElectronicAttributeCheckPlugin.Result(properties=" + this.getProperties() + ", nature=" + this.getNature() + ")";
        }
    }

    /**
     * The plugin has no fields of its own, so any two instances are equal, and hashCode returns
     * the constant 1 to stay consistent with that.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ElectronicAttributeCheckPlugin)) return false;
        final ElectronicAttributeCheckPlugin other = (ElectronicAttributeCheckPlugin) o;
        if (!other.canEqual(this)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof ElectronicAttributeCheckPlugin;
    }

    @Override
    public int hashCode() {

        return 1;
    }

    @Override
    public String toString() {
        return "ElectronicAttributeCheckPlugin()";
    }
}
