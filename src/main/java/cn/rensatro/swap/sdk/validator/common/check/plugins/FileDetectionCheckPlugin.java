/*
 * Checks that an archive's unpacked directory tree follows a file policy chosen by a metadata
 * value. Each entry point reads the metadata properties and looks up the property named by the
 * check element's checkParam attribute. It passes that property's value to init, which picks the
 * highest-versioned filePolicy child of the check element with that name. drawCategoryMap flattens
 * the policy's nested categories into a name-keyed map, and checkDataPackageFiles walks each
 * non-empty top-level directory against it. The walk appends a CheckFailInfo to one shared list
 * for each unmatched directory or missing required attachment, and that list becomes the infos of
 * the returned ItemCheckResult.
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
import cn.rensatro.swap.sdk.validator.common.template.Property;
import cn.rensatro.swap.sdk.validator.common.utils.CheckUtil;
import cn.hutool.core.collection.CollectionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.Data;
import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * 文件目录规范性检测
 **/

@CheckPlugin(name = "fileDetection")
@Data
public class FileDetectionCheckPlugin extends Item implements ICheck {
    /**
     * Log output goes to the logger named validator_log, not to one named after this class.
     */
    private Logger logger = LoggerFactory.getLogger("validator_log");

    /**
     * Element name that marks a policy candidate among the check element's children in init.
     */
    private static final String FILE_POLICY = "filePolicy";


    // 公共参数结构
    @Data
    static class Result {
        /**
         * Filled only by init with the metadata value used to pick the policy, the check's nature
         * and the chosen policy; the policy stays null when no filePolicy child carries that name.
         */
        private String checkParam;
        private Nature nature;
        private FilePolicy filePolicy;
    }

    // 文件策略结构
    @Data
    static class FilePolicy {

        private String name;
        private String versionNo;
        private String code;
        private String organizationCode;
        private String metadataSchemeCode;
        private List<CategoryProperty> categoryProperties;

        /**
         * Copies the policy's attributes as strings, and versionNo must later parse as an int in
         * init. Only direct categoryProperty children are read here; deeper ones are reached
         * through recursiveCategoryProperty.
         */
        public FilePolicy(Element element) {
            this.name = element.attributeValue("name");
            this.code = element.attributeValue("code");
            this.organizationCode = element.attributeValue("organizationCode");
            this.metadataSchemeCode = element.attributeValue("metadataSchemeCode");
            this.versionNo = element.attributeValue("versionNo");
            List<Element> elements = new LinkedList<>();
            elements = element.elements("categoryProperty");
            this.categoryProperties = recursiveCategoryProperty(elements);
        }

        /**
         * 递归获取文件册属性
         */
        public static List<CategoryProperty> recursiveCategoryProperty(List<Element> categoryPropertys) {
            // Builds one CategoryProperty per element, in document order, and converts its own
            // categoryProperty children with a recursive call. A category with no nested
            // categories keeps a null categoryPropertyList, not an empty one.
            List<CategoryProperty> children = new ArrayList<>();
            for (Element element : categoryPropertys) {
                CategoryProperty categoryProperty = new CategoryProperty();
                categoryProperty.setSeq(element.attributeValue("seq"));
                categoryProperty.setCategoryName(element.attributeValue("categoryName"));
                // A category with no policyProperty children gets an empty list, so the
                // required-file check for a matching directory adds nothing.
                List<Element> policyPropertys = element.elements("policyProperty");
                List<PolicyProperty> policyProperties = new ArrayList<>();
                policyPropertys.forEach(
                        policyElement -> {
                            PolicyProperty policyProperty = new PolicyProperty();
                            policyProperty.setFileName(policyElement.attributeValue("fileName"));
                            // required and allowNull stay raw strings; the directory check reads
                            // only allowNull, and only the exact text false makes an item
                            // mandatory.
                            policyProperty.setRequired(policyElement.attributeValue("required"));
                            policyProperty.setFileFormat(policyElement.attributeValue("fileFormat"));
                            policyProperty.setAllowNull(policyElement.attributeValue("allowNull"));
                            policyProperties.add(policyProperty);
                        }
                );
                categoryProperty.setPolicyPropertyList(policyProperties);
                List<Element> nestedCategoryElements = element.elements("categoryProperty");
                if (CollectionUtil.isNotEmpty(nestedCategoryElements)) {
                    categoryProperty.setCategoryPropertyList(recursiveCategoryProperty(nestedCategoryElements));
                }
                children.add(categoryProperty);
            }
            return children;
        }
    }

    // 文件分类属性结构
    @Data
    static class CategoryProperty {
        private String seq;
        /**
         * categoryName becomes the key in drawCategoryMap and is searched for as a substring of
         * directory names.
         */
        private String categoryName;
        private List<PolicyProperty> policyPropertyList;
        /**
         * Nested categories; null when the element had none, which drawCategoryMap handles through
         * CollectionUtils.isEmpty.
         */
        private List<CategoryProperty> categoryPropertyList;
    }

    // 选型属性结构
    @Data
    static class PolicyProperty {
        private String url;
        /**
         * Matched as a substring of an attachment's name after its last extension is removed.
         */
        private String fileName;
        private String required;
        private String fileFormat;
        private String allowNull;
    }

    /**
     * Path-based entry point: args carries the data directory path, and the metadata is parsed
     * from the file that getFile returns for that path.
     */
    public ItemCheckResult check(Element element, Object args, String archiveUUID, String unitCode) {
        ItemCheckResult itemCheckResult = new ItemCheckResult();
        // args must be a String path; any other type fails this cast.
        String path = (String) args;
        // 检查目录
        File file = new File(path);
        // A missing directory returns an empty result with no start time, title or infos.
        if (!file.exists()) {
            logger.error(String.format("文件目录规范性检测-临时目录不存在： %s", path));
            return itemCheckResult;
        }

        File metadataFileXml = this.getFile(path);
        //获取校验属性
        Map<String, Property> metadataAttribute = new HashMap<String, Property>();
        List<DocumentAttribute> checkProperties = new ArrayList<>();
        // If parsing fails, the error is logged and the empty map and list are kept, so every
        // later lookup returns null.
        try {
            checkProperties = CheckUtil.getCheckDocument(metadataFileXml);
            metadataAttribute = CheckUtil.getCheckProperties(metadataFileXml);
        } catch (Exception e) {
            logger.error("获取元数据信息失败");
        }
        Property titleProperty = metadataAttribute.get("title");
        logger.info(String.format("文件策略检测项获取题名节点属性:%s", titleProperty));
        String title = titleProperty.getValue();

        // 获取配置属性
        String checkParam = element.attributeValue("checkParam");
        logger.info(String.format("文件策略种类值获取:%s", checkParam));
        // The check element names which metadata property selects the policy; that property's
        // value, not its name, is later matched against filePolicy names.
        Property property = metadataAttribute.get(checkParam);

        itemCheckResult.setStartTime(System.currentTimeMillis());
        // The result's nature comes from the element's nature attribute, while every CheckFailInfo
        // added by the walk is marked REAL.
        itemCheckResult.setNature(Nature.getByCode(element.attributeValue("nature")));
        itemCheckResult.setItemCode("fileDetection");
        itemCheckResult.setTitle(title);
        itemCheckResult.setArchivalId(archiveUUID);
        // ObjectUtils.isEmpty is true for a null property, so metadata without the checkParam
        // property ends the check with a result that has its header fields but no infos.
        if (ObjectUtils.isEmpty(property)) {
            logger.info(String.format("文件策略选型为空，不进行目录规范性检测,跳出"));
            return itemCheckResult;
        }

        // init picks the policy; see there for how versions compete.
        Result result = init(element, property.getValue());
        List<CheckFailInfo> checkFailInfoList = new LinkedList<>();

        File dataFile = new File(path);
        File[] files = dataFile.listFiles();

        // With no policy of that name the map stays empty, and every directory is reported.
        List<CategoryProperty> categoryProperties = Optional.ofNullable(result.getFilePolicy()).map(p -> p.getCategoryProperties())
                .orElse(Collections.emptyList());
        Map<String, CategoryProperty> categoryPropertyMap = new HashMap<>();
        drawCategoryMap(categoryPropertyMap, categoryProperties);

        // Only entries with a non-empty listFiles are walked: plain files yield null and empty
        // directories yield an empty array, so both are skipped.
        for (File entry : files) {
            File[] entryFiles = entry.listFiles();
            if (!ObjectUtils.isEmpty(entryFiles)) {
                checkDataPackageFiles(entry, categoryPropertyMap, archiveUUID, title, checkFailInfoList);
            }
        }
        itemCheckResult.setInfos(checkFailInfoList);
        itemCheckResult.setPass(itemCheckResult.getPass());

        return itemCheckResult;
    }

    /**
     * Document-based variant: generateFile turns the document into a File, and the nature is fixed
     * to REAL instead of read from the element.
     */
    public ItemCheckResult doCheck(Element element, Document newDocument, String archiveUUID, String unitCode) {
        ItemCheckResult itemCheckResult = new ItemCheckResult();
        File metadataFileXml = this.generateFile(newDocument);
        //获取校验属性
        Map<String, Property> metadataAttribute = new HashMap<String, Property>();
        List<DocumentAttribute> checkProperties = new ArrayList<>();
        try {
            checkProperties = CheckUtil.getCheckDocument(metadataFileXml);
            metadataAttribute = CheckUtil.getCheckProperties(metadataFileXml);
        } catch (Exception e) {
            logger.error("获取元数据信息失败");
        }
        Property titleProperty = metadataAttribute.get("title");
        logger.info(String.format("文件策略检测项获取题名节点属性:%s", titleProperty));
        String title = titleProperty.getValue();

        // 获取配置属性
        String checkParam = element.attributeValue("checkParam");
        logger.info(String.format("文件策略种类值获取:%s", checkParam));
        Property property = metadataAttribute.get(checkParam);

        itemCheckResult.setStartTime(System.currentTimeMillis());
        itemCheckResult.setNature(Nature.REAL);
        itemCheckResult.setItemCode("fileDetection");
        itemCheckResult.setTitle(title);
        itemCheckResult.setArchivalId(archiveUUID);
        if (ObjectUtils.isEmpty(property)) {
            logger.info(String.format("文件策略选型为空，不进行目录规范性检测,跳出"));
            return itemCheckResult;
        }

        Result result = init(element, property.getValue());
        List<CheckFailInfo> checkFailInfoList = new LinkedList<>();

        File dataFile = metadataFileXml;
        // listFiles returns null when metadataFileXml is not a directory, and the null check below
        // then leaves a result with no infos.
        File[] files = dataFile.listFiles();

        // Both a null result and a null policy fall back to the empty list, which gives an empty
        // category map.
        List<CategoryProperty> categoryProperties = Optional.ofNullable(result).map(p -> p.getFilePolicy())
                .map(p -> p.getCategoryProperties())
                .orElse(Collections.emptyList());
        Map<String, CategoryProperty> categoryPropertyMap = new HashMap<>();
        drawCategoryMap(categoryPropertyMap, categoryProperties);

        if (files != null && files.length != 0) {
            for (File entry : files) {
                File[] entryFiles = entry.listFiles();
                if (!ObjectUtils.isEmpty(entryFiles)) {
                    checkDataPackageFiles(entry, categoryPropertyMap, archiveUUID, title, checkFailInfoList);
                }
            }
        }

        itemCheckResult.setInfos(checkFailInfoList);
        itemCheckResult.setPass(itemCheckResult.getPass());
        return itemCheckResult;
    }

    /**
     * 递归检查文件目录/附件
     */
    private void checkDataPackageFiles(File file, Map<String, CategoryProperty> categoryPropertyMap, String archiveUUID, String title, List<CheckFailInfo> checkFailInfoList) {
        // 判断是否为文件夹
        if (file.isDirectory()) {
            // A directory is matched to a category when its name contains the category name, so a
            // directory named 01-Contracts matches category Contracts.
            String name = file.getName();
            //  检测目录名称是否存在于文件策略当中
            CategoryProperty categoryProperty = getCategoryByName(name, categoryPropertyMap);
            // An unmatched directory gives one failure, and its subtree is not walked, so nested
            // directories under it are not reported.
            if (ObjectUtils.isEmpty(categoryProperty)) {
                String errorString = "检测文件目录名为：%s,文件策略中分类名称未找到,检测不通过。";
                checkFailInfoList.add(new CheckFailInfo(archiveUUID, title, String.format(errorString, name),
                        Nature.REAL, "fileDetection"));
                return;
            } else {
                logger.info(String.format("当前目录 %s ,匹配文件策略,准备匹配附件信息:%s", name, ObjectUtils.isEmpty(categoryProperty) ? null : categoryProperty.getPolicyPropertyList()));
                List<PolicyProperty> policyPropertyList = categoryProperty.getPolicyPropertyList();
                // 筛选不允许为空的策略项
                Iterator<PolicyProperty> iterator = policyPropertyList.iterator();
                List<PolicyProperty> policyPropertyListTarget = new LinkedList<>();
                while (iterator.hasNext()) {
                    PolicyProperty policyProperty = iterator.next();
                    if ("false".equals(policyProperty.getAllowNull())) {
                        policyPropertyListTarget.add(policyProperty);
                    }
                }
                // The children are listed once and reused for both the attachment scan and the
                // recursion below.
                File[] fileAttachments = file.listFiles();
                // 不允许为空的策略项在目录附件中未找到时，记录检测不通过
                for (PolicyProperty policyProperty : policyPropertyListTarget) {
                    Boolean isPass = false;
                    // Subdirectories are not attachments. An item passes when any plain file's
                    // base name contains its fileName, and the scan keeps going after a hit.
                    for(File attachment:fileAttachments){ //循环过程isPass 存在值变更
                        if(attachment.isDirectory()){continue;}
                        String attachmentName = attachment.getName();
                        int dotIndex = attachmentName.lastIndexOf(".");
                        // Only the last extension is cut, so report.final.pdf gives report.final,
                        // and a name without a dot is kept whole.
                        String fileName = dotIndex < 0 ? attachmentName : attachmentName.substring(0, dotIndex);
                        logger.info(String.format("当前待检测附件名称:%s", fileName));
                        // Matching is by substring, so fileName Contract passes for
                        // Contract_signed.pdf and also for SubContract.docx.
                        if (fileName.contains(policyProperty.getFileName())) {
                            isPass = true;
                        }
                    }
                    // Each missing item adds its own failure, naming the category and the expected
                    // fileName.
                    if(isPass.equals(Boolean.FALSE)){
                        String errorString = "检测数据包目录为：%s,策略文件资料在对应数据包目录中未找到: [%s],检测不通过。";
                        StringBuffer unFoundFiles = new StringBuffer("");
                        checkFailInfoList.add(new CheckFailInfo(archiveUUID, title,
                                String.format(errorString, categoryProperty.getCategoryName(), policyProperty.getFileName()),
                                Nature.REAL, "fileDetection"));
                    }
                }
                // 递归检查目录内的文件:
                Boolean flag = false;
                // Each subdirectory is checked against the same flattened map, so a nested
                // directory may match a category from any level, not only a child of this one.
                for (File attachment : fileAttachments) {
                    flag = false;
                    if (attachment.isDirectory()) {
                        checkDataPackageFiles(attachment, categoryPropertyMap, archiveUUID, title, checkFailInfoList);
                    }else {
                        continue;
                    }
                }
            }
        } else {
            // Callers in this class pass only directories, so this branch does not run from them;
            // when it does run, it only logs when the parent matches no category and adds no
            // failure.
            String parentFilePath = file.getParent();
            File fileParent = new File(parentFilePath);
            CategoryProperty categoryProperty = getCategoryByName(fileParent.getName(), categoryPropertyMap);
            if (ObjectUtils.isEmpty(categoryProperty)) {
                logger.info(String.format("当前附件，%s 不存在上级目录文件夹,跳过", fileParent.getName()));
            }
        }
    }

    /**
     * 匹配map 是否存在策略文件
     */
    public static CategoryProperty getCategoryByName(String name, Map<String, CategoryProperty> categoryPropertyMap) {
        // Returns the value of the first key found as a substring of name, or null. When several
        // keys match, the winner depends on HashMap iteration order, so name Contracts-Annex with
        // keys Contracts and Annex may return either.
        CategoryProperty categoryProperty = null;
        Iterator<Map.Entry<String, CategoryProperty>> entryIterator = categoryPropertyMap.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<String, CategoryProperty> categoryPropertyEntry = entryIterator.next();
            if (name.contains(categoryPropertyEntry.getKey())) {
                categoryProperty = categoryPropertyEntry.getValue();
                break;
            }

        }
        return categoryProperty;
    }

    /**
     * 构造文件分类和文件选型绑定map
     */
    public static void drawCategoryMap(Map<String, CategoryProperty> categoryPropertyMap, List<CategoryProperty> categoryPropertyList) {
        // Flattens the category tree depth-first into a map keyed by categoryName, so a nested
        // category is looked up the same way as a top-level one.
        for (CategoryProperty categoryProperty : categoryPropertyList) {
            // StringUtils.isEmpty is true for a missing entry, so the first category with a given
            // name in depth-first order is kept and later duplicates are ignored; their nested
            // categories are still walked.
            if (StringUtils.isEmpty(categoryPropertyMap.get(categoryProperty.getCategoryName()))) {
                categoryPropertyMap.put(categoryProperty.getCategoryName(), categoryProperty);
            }
            if (!CollectionUtils.isEmpty(categoryProperty.getCategoryPropertyList())) {
                drawCategoryMap(categoryPropertyMap, categoryProperty.getCategoryPropertyList());
            }
        }
        return;
    }

    /**
     * 拼装组件
     */
    private Result init(Element element, String propertyValue) {
        Result result = new Result();
        // Only direct children of the check element are candidates, and each must be named
        // filePolicy with a name attribute equal to the selected metadata value.
        List<Element> elements = element.elements();
        // A candidate replaces the current best when its version is at least as high. With
        // versions 2, 5 and 3, the map gets 2 and then 5, skips 3, and policy 5 is chosen; with
        // equal versions the later one wins.
        Integer versionNo = 0;
        Map<Integer, FilePolicy> versionFilePolicyMaps = new HashMap<>();
        for (Element e : elements) {
            logger.info(String.format("准备构造文件分类信息 当前名称为: %s", e.attributeValue("name")));
            if (e.getName().equals(FILE_POLICY) && e.attributeValue("name").equals(propertyValue)) {
                logger.info(String.format("命中文件策略选型 当前名称为: %s,开始组装文件策略对象信息", e.attributeValue("name")));
                FilePolicy filePolicyTarget = new FilePolicy(e);
                // versionNo must parse as an int, or NumberFormatException leaves init.
                int sourceVersion = Integer.parseInt(filePolicyTarget.getVersionNo());
                if (sourceVersion >= versionNo) {
                    versionNo = sourceVersion;
                    versionFilePolicyMaps.put(versionNo, filePolicyTarget);
                }
            }
        }
        // With no matching candidate, or only negative versions, nothing is stored under versionNo
        // 0, so the policy is null.
        result.setFilePolicy(versionFilePolicyMaps.get(versionNo));
        result.setNature(Nature.getByCode(element.attributeValue("nature")));
        result.setCheckParam(propertyValue);
        return result;
    }

    /**
     * ICheck entry point: the path and the metadata properties come from fileHolder, so only the
     * document attributes are parsed from the file, and the title also comes from fileHolder while
     * the title property is only logged.
     */
    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID, FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {

        ItemCheckResult itemCheckResult = new ItemCheckResult();
        String path = fileHolder.getRawCheckPath();
        // 检查目录
        File file = new File(path);
        if (!file.exists()) {
            logger.error(String.format("文件目录规范性检测-临时目录不存在： %s", path));
            return itemCheckResult;
        }

        File metadataFileXml = this.getFile(path);
        //获取校验属性
        Map<String, Property> metadataAttribute = new HashMap<String, Property>();
        List<DocumentAttribute> checkProperties = new ArrayList<>();
        try {
            // If getAllPropertes throws, the map stays empty; if it succeeds and CheckUtil then
            // throws, the properties are kept.
            metadataAttribute = fileHolder.getAllPropertes();
            checkProperties = CheckUtil.getCheckDocument(metadataFileXml);
        } catch (Exception e) {
            logger.error("获取元数据信息失败");
        }
        Property titleProperty = metadataAttribute.get("title");
        logger.info(String.format("文件策略检测项获取题名节点属性:%s", titleProperty));
        String title = fileHolder.getTitle();

        // 获取配置属性
        String checkParam = element.attributeValue("checkParam");
        logger.info(String.format("文件策略种类值获取:%s", checkParam));
        Property property = metadataAttribute.get(checkParam);

        itemCheckResult.setStartTime(System.currentTimeMillis());
        itemCheckResult.setNature(Nature.getByCode(element.attributeValue("nature")));
        itemCheckResult.setItemCode("fileDetection");
        itemCheckResult.setTitle(title);
        itemCheckResult.setArchivalId(archiveUUID);
        if (ObjectUtils.isEmpty(property)) {
            logger.info(String.format("文件策略选型为空，不进行目录规范性检测,跳出"));
            return itemCheckResult;
        }

        Result result = init(element, property.getValue());
        List<CheckFailInfo> checkFailInfoList = new LinkedList<>();

        File dataFile = new File(path);
        File[] files = dataFile.listFiles();

        // The directory tree is checked against the category map built from the chosen policy. With
        // no policy of that name the map stays empty, and every directory is reported.
        List<CategoryProperty> categoryProperties = Optional.ofNullable(result.getFilePolicy()).map(p -> p.getCategoryProperties())
                .orElse(Collections.emptyList());
        Map<String, CategoryProperty> categoryPropertyMap = new HashMap<>();
        drawCategoryMap(categoryPropertyMap, categoryProperties);

        // Same top-level walk as the path-based check: only non-empty directories are visited.
        for (File entry : files) {
            File[] entryFiles = entry.listFiles();
            if (!ObjectUtils.isEmpty(entryFiles)) {
                checkDataPackageFiles(entry, categoryPropertyMap, archiveUUID, title, checkFailInfoList);
            }
        }
        itemCheckResult.setInfos(checkFailInfoList);
        itemCheckResult.setPass(itemCheckResult.getPass());

        return itemCheckResult;
    }


}
