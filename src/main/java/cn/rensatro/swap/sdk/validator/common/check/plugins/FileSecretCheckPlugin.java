/*
 * Collects the text of every file beneath the holder's raw check path and reports configured
 * keywords found in it. check calls init, which builds a Result from nested rule elements and the
 * element's nature attribute, and then calls dealFile, which walks the directory through
 * checkFiles. checkFiles fills a path-to-text map by calling getFileContent, which uses Tika and,
 * depending on the rule's openOcr, an OCR request. Only the first rule found is used: its content
 * supplies the keywords and its openOcr switches OCR. A null text marks an unreadable file, which
 * check reports separately from keyword hits.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import cn.rensatro.swap.sdk.validator.common.bo.ElementHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.check.ICheck;
import cn.rensatro.swap.sdk.validator.common.check.constant.CheckItem;
import cn.rensatro.swap.sdk.validator.common.check.ocr.OcrExtractUtil;
import cn.rensatro.swap.sdk.validator.common.dto.Nature;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckFailInfo;
import cn.rensatro.swap.sdk.validator.common.pojo.Item;
import cn.rensatro.swap.sdk.validator.common.pojo.ItemCheckResult;
import cn.rensatro.swap.sdk.validator.common.template.Property;
import cn.rensatro.swap.sdk.validator.common.utils.CheckUtil;
import cn.rensatro.swap.sdk.validator.common.utils.OfdConvertor;
import cn.hutool.core.util.StrUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.tika.Tika;
import org.apache.tika.exception.TikaException;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks every attached file under the raw check path for the configured secret keywords. It adds
 * one failure for each keyword found in each file, and one for each file that cannot be read.
 */
@Data
@CheckPlugin(name = "filesecret")
public class FileSecretCheckPlugin extends Item implements ICheck {
    private static Logger logger = LoggerFactory.getLogger(FileSecretCheckPlugin.class);
    /**
     * Element name that marks a rule; elements with any other name are searched recursively for
     * rules beneath them.
     */
    private final static String PROPERTY_TAG = "rule";

    /**
     * 解析 测试文件是否包含 敏感内容
     * @param archivePath 文件创建的临时路径
     */
    private  void dealFile(String archivePath, Map<String, String > fileContentMap, FileSecretCheckPlugin.Rule rule) {
        // A missing path only logs and returns, so the map stays empty and check reports no
        // failures.
        File archiveFile = new File(archivePath);
        //判断是否存在
        if (archiveFile.exists() == false) {
            logger.error("文件不能存在：{}", archiveFile.getName());
            return;
        }
        // listFiles returns null when the path is a plain file, so only a directory yields
        // content.
        File[] archiveFiles = archiveFile
                .listFiles();
        // Any exception from the walk is logged here, and the map keeps the entries gathered
        // before it, so check still reports those.
        try {
            if (archiveFiles != null && archiveFiles.length > 0) {
                // openOcr is null when the rule lacks that attribute, and getFileContent then
                // treats OCR as switched on.
                checkFiles(archiveFiles, fileContentMap, rule.openOcr);
            }
        } catch (Exception e) {
            logger.error("文件转换MD5码失败:失败原因：", e);
        }
    }
    /**
     * Results are keyed by file path, so same-named files in different folders are each checked.
     * The metadata description file is skipped at any depth.
     */
    private  void checkFiles(File[] files ,Map<String, String> fileContentMap, String openOcr) throws IOException, TikaException {
        if (files == null || files.length == 0) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // listFiles returns null for a directory that cannot be listed, and the recursive
                // call returns at once on null.
                checkFiles(file.listFiles(), fileContentMap, openOcr);
            } else {
                if (!"元数据描述信息.xml".equals(file.getName())) {
                    // A null from getFileContent is stored as the value, since HashMap accepts
                    // null values, and check reports that path as unreadable.
                    fileContentMap.put(file.getPath(), getFileContent(file, openOcr));
                }
            }
        }
    }

    /**
     * 解析文件。读取文件内容，openOcr 不为 "false" 时追加 OCR 识别结果；无法读取时返回 null
     */
    private String getFileContent(File file, String openOcr) throws IOException, TikaException {
        // Declared outside the try so that finally can close it on every path.
        FileInputStream fileInputStream = null;
        // Starts empty, so finally deletes nothing for a file that is not OFD.
        Map<String, String> tempFileMapping = new HashMap<>();
        try {
            String filePath;
            // This matches ".ofd" anywhere in the name, not only at the end. An OFD file is
            // converted to a temporary copy, looked up by the original path. An empty mapping
            // means the conversion failed, so the file cannot be read.
            if (file.getName().toLowerCase().contains(".ofd")) {
                tempFileMapping = OfdConvertor.tempOfd(file);
                if(tempFileMapping.isEmpty()){
                    return null;
                }
                // If the mapping lacks the original path, filePath is null, the stream constructor
                // throws, and the catch returns null.
                filePath = tempFileMapping.get(file.getPath());
            } else {
                filePath = file.getPath();
            }
            StringBuilder content = new StringBuilder();
            fileInputStream = new FileInputStream(filePath);
            // Only the exact string "false" turns OCR off; null, "False" or any other value turns
            // it on.
            if (StringUtils.equals("false", openOcr)) {
                content.append(new Tika().parseToString(fileInputStream));
            } else {
                // OCR text is appended directly after the Tika text with no separator between
                // them.
                content.append(new Tika().parseToString(fileInputStream));
                if (file.getName().toLowerCase().contains(".ofd")) {
                    File temPdfFile = new File(filePath);
                    // For an OFD file OCR reads the converted temporary copy, and for any other
                    // file it reads the original path.
                    content.append(OcrExtractUtil.ocrExtractRequest(temPdfFile.getPath()));
                } else {
                    content.append(OcrExtractUtil.ocrExtractRequest(file.getPath()));
                }
            }
            return content.toString();
        }catch (Exception ex){
            return null;
        }finally {
            if(fileInputStream != null){
                // An IOException from close is thrown out of finally to the caller, which
                // checkFiles passes on to dealFile.
                fileInputStream.close();
            }
            // Temporary copies are deleted after the stream is closed; deleteQuietly ignores any
            // file it cannot delete.
            if(!tempFileMapping.isEmpty()){
                tempFileMapping.forEach((k, v) -> FileUtils.deleteQuietly(new File(v)));
            }
        }
    }



    /**
     * Searches only the children of the given element, so the element itself is never taken as a
     * rule.
     */
    private Result init(Element element){
        logger.info("检测进入了 FileSecretCheckPlugin init");
        List<Rule> rules = new ArrayList<>();
        List<Element> elements = element.elements();
        for(Element e:elements){
            getPropertis(e, rules);
        }
        String natureCode = element.attributeValue("nature");
        Nature nature = Nature.getByCode(natureCode);
        Result result =new Result();
        result.setProperties(rules);
        result.setNature(nature);
        return result;

    }

    /**
     * Rules are appended in depth-first document order, so the first rule check uses is the first
     * one met in that walk. A rule element's own children are not searched.
     */
    private void getPropertis(Element element, List<Rule> rules){
        if(PROPERTY_TAG.equals(element.getName())){
            Rule rule=new Rule(element);
            rules.add(rule);
        }else{
            List<Element> elements = element.elements();
            for(Element e:elements){
                getPropertis(e, rules);
            }
        }
    }






    /**
     * Runs the whole keyword check for one archive and returns a result with the start and end
     * times, the title, the archive id, the nature and one failure entry per finding.
     */
    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID, FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {
        FileSecretCheckPlugin.Result config = init(element);
        logger.info("检测进入了 FileSecretCheckPlugin check");
        String archivePath = fileHolder.getRawCheckPath();
        List<CheckFailInfo> exceptions = new ArrayList<CheckFailInfo>();
        ItemCheckResult result = new ItemCheckResult();
        result.setFileHolder(fileHolder);
        result.setStartTime(System.currentTimeMillis());
        result.setItemCode("filesecret");
        File file = getFile(archivePath);
        Map<String, Property> metadataAttribute=new HashMap<>();
        try {
            // When the metadata cannot be read the map stays empty and the title is taken from
            // that empty map.
            metadataAttribute = CheckUtil.getCheckProperties(file);
        }catch (Exception e){
            logger.error("获取元数据信息失败");
        }
        String title = CheckUtil.getTitle(metadataAttribute);
        // With no rule, no file is read and the result carries an empty failure list.
        if(!config.getProperties().isEmpty()){
            Map<String, String> fileContent = new HashMap<>();
            dealFile(archivePath, fileContent, config.getProperties().get(0));
            // Keywords come from the content attribute of the first rule, for example "A、B" gives
            // the keywords "A" and "B".
            String content = config.getProperties().get(0).getContent();
            // 涉密关键字以顿号分隔
            String[] keywords = content.split("、");
            // Matching is a plain case-sensitive substring test. A file containing two keywords
            // yields two failure entries, and a file that cannot be read yields one.
            fileContent.forEach((path,text)->{
                if(text == null){
                    String format = "档案《%s》中挂接的附件《%s》无法读取，文件涉密校验失败。";
                    exceptions.add(new CheckFailInfo(archiveUUID, title, String.format(format, title, new File(path).getName()), config.getNature(), CheckItem.FILESECRET.getCode()));
                }else if(!StrUtil.isEmpty(text)){
                    for (String keyword : keywords) {
                        if (text.contains(keyword)) {
                            String format = "档案《%s》中挂接的附件《%s》包含涉密内容[%s]，文件涉密校验失败。";
                            // The message names only the file's last name, so same-named files in
                            // different folders read alike in it.
                            exceptions.add(new CheckFailInfo(archiveUUID, title, String.format(format, title, new File(path).getName(), keyword), config.getNature(), CheckItem.FILESECRET.getCode()));
                        }
                    }
                }
            });
        }
        result.setTitle(title);
        result.setArchivalId(archiveUUID);
        result.setInfos(exceptions);
        result.setNature(config.getNature());
        result.setEndTime(System.currentTimeMillis());
        return result;
    }

    /**
     * Parsed configuration: the rules in document order and the nature from the checked element.
     */
    @Data
    private static class Result{
        private List<FileSecretCheckPlugin.Rule> properties;
        private Nature nature;
        public Result() {
        }
        public List<FileSecretCheckPlugin.Rule> getProperties() {
            return properties;
        }
        public void setProperties(List<FileSecretCheckPlugin.Rule> properties) {
            this.properties = properties;
        }
        public Nature getNature() {
            return nature;
        }
        public void setNature(Nature nature) {
            this.nature = nature;
        }
    }

    /**
     * Attributes are copied as read, so an absent attribute leaves its field null.
     */
    @Data
    private static class Rule{
        private String content;
        private String openOcr;

        public Rule(Element element) {
            this.content = element.attributeValue("content");
            this.openOcr = element.attributeValue("openOcr");
        }

        public String getContent() {
            return content;
        }

        public String getOpenOcr() {
            return openOcr;
        }
    }
}
