/*
 * Checks that every document of an archive has a file extension from a configured list. check
 * calls init, which gathers the allowed formats from nested fileType elements and the nature from
 * the element. It then takes the document list from the holder's mapping or from the metadata,
 * falling back to the files found in the path. Each document's extension taken from its url is
 * compared with the list ignoring case, and each document that matches no entry adds one failure.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import cn.rensatro.swap.sdk.validator.common.bo.ElementHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.check.ICheck;
import cn.rensatro.swap.sdk.validator.common.check.constant.CheckItem;
import cn.rensatro.swap.sdk.validator.common.dto.Nature;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckFailInfo;
import cn.rensatro.swap.sdk.validator.common.pojo.DocumentAttribute;
import cn.rensatro.swap.sdk.validator.common.pojo.Item;
import cn.rensatro.swap.sdk.validator.common.pojo.ItemCheckResult;
import cn.rensatro.swap.sdk.validator.common.template.Property;
import cn.rensatro.swap.sdk.validator.common.utils.CheckUtil;
import cn.hutool.core.util.StrUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

@Data
@CheckPlugin(name = "fileType")
public class FileTypeCheckPlugin extends Item implements ICheck {
    private static Logger logger = LoggerFactory.getLogger(FileTypeCheckPlugin.class);
    /**
     * Element name that marks a set of allowed formats; other elements are searched recursively
     * beneath them.
     */
    private final static String FILETYPE_TAG = "fileType";

    /**
     * Formats from all fileType elements are concatenated in document order, and duplicates are
     * kept.
     */
    public Result init(Element element){
        logger.info("检测进入了 FileTypeCheckPlugin init");
        List<String> fileTypeList = new ArrayList<>();
        List<Element> elements = element.elements();
        for(Element e:elements){
            getProperties(e, fileTypeList);
        }
        String natureCode = element.attributeValue("nature");
        Nature nature = Nature.getByCode(natureCode);
        Result result = new Result();
        result.setFileTypeList(fileTypeList);
        result.setNature(nature);
        return result;
    }

    /**
     * format is split on commas and each part trimmed, so "pdf, ofd" yields "pdf" and "ofd".
     */
    private void getProperties(Element element, List<String> fileTypeList){
        // A fileType element's children are not searched, and one with an empty format adds
        // nothing.
        if(FILETYPE_TAG.equals(element.getName())){
            FileType fileType=new FileType(element);
            if (!StrUtil.isEmpty(fileType.getFormat())) {
                fileTypeList.addAll(StrUtil.splitTrim(fileType.getFormat(), ","));
            }
        }else {
            List<Element> children = element.elements();
            for (Element e : children) {
                getProperties(e,fileTypeList);
            }
        }
    }


    /**
     * Builds one failure entry for each document whose extension is not allowed, and reports none
     * when the allowed list is empty.
     */
    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID, FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {
        FileTypeCheckPlugin.Result config = init(element);
        Nature nature = config.getNature();
        logger.info("检测进入了 FileTypeCheckPlugin check");
        List<CheckFailInfo> exceptions = new ArrayList<CheckFailInfo>();
        ItemCheckResult result = new ItemCheckResult();
        result.setFileHolder(fileHolder);
        result.setStartTime(System.currentTimeMillis());
        result.setNature(nature);
        result.setItemCode ("fileType");
        String path = fileHolder.getRawCheckPath();
        File file = new File(path);
        // A missing raw check path aborts the check with an exception instead of returning a
        // result.
        if (!file.exists()) {
        throw new RuntimeException("检验文件格式，临时目录不存在。");
        }
        File checkFile = getFile(path);
        Map<String, Property> metadataAttribute=new HashMap<>();
        List<DocumentAttribute> checkProperties=new ArrayList<>();
        try{
            // The document list is read before the metadata, so an exception here leaves the
            // metadata empty. When the metadata lists no documents or cannot be read, the lookup
            // falls back to the files in the path.
            checkProperties = fileHolder.isMappingMode() ? fileHolder.getDocumentAttrByMapping() : CheckUtil.getCheckDocument(checkFile);
            // Metadata comes from the holder here, not from checkFile.
            metadataAttribute = fileHolder.getAllPropertes();
            if(CollectionUtils.isEmpty(checkProperties)){
                checkProperties=CheckUtil.getCheckDocumentInPath(checkFile);
            }
        }catch (Exception e){
            logger.error("获取元数据信息失败");
            // This fallback scans the raw path itself rather than the file returned by getFile.
            checkProperties=CheckUtil.getCheckDocumentInPath(file);
        }
        String title = CheckUtil.getTitle(metadataAttribute);
        if(!CollectionUtils.isEmpty(config.getFileTypeList())){
            for(DocumentAttribute checkProperty : checkProperties){
                // A null url makes substring throw, so the name becomes empty; "".lastIndexOf(".")
                // is -1, format is then "", and no failure is added.
                String url = checkProperty.getUrl();
                String documentFileName=null;
                try{
                    // Example: "a/b/c.pdf" gives "c.pdf"; a url with no slash gives the whole url,
                    // because lastIndexOf returns -1.
                    documentFileName=url.substring(url.lastIndexOf("/")+1, url.length());
                }catch (Exception e){
                    documentFileName="";
                }
                // Example: "files/report.PDF" gives "PDF", which matches "pdf" as case is ignored. A
                // name with no dot gives the whole name, because lastIndexOf returns -1.
                String format = documentFileName.substring(documentFileName.lastIndexOf(".")+1, documentFileName.length());
                // A name ending in a dot gives an empty format and therefore passes.
                if(StrUtil.isNotEmpty(format) && config.getFileTypeList().stream().noneMatch(format::equalsIgnoreCase)){
                    String errorString = "《%s》的[%s]格式为：%s,归档格式要求:%s,检测不通过。";
                    exceptions.add(new CheckFailInfo(
                            archiveUUID,
                            title,
                            String.format(errorString, title,checkProperty.getName(),checkProperty.getFormat(),config.getFileTypeList()),
                            nature,
                            CheckItem.FILETYPE.getCode()));
                }
            }
        }
        result.setTitle(title);
        result.setArchivalId(archiveUUID);
        result.setInfos(exceptions);
        result.setEndTime(System.currentTimeMillis());
        return result;

    }

    /**
     * Configuration built by init: the allowed formats and the nature.
     */
    @Data
    private static class Result{
        private Map<String, String> fileTypeMap;
        private Nature nature;
        private List<String> fileTypeList;
        public Result() {
        }
        public Map<String, String> getFileTypeMap(){
            return fileTypeMap;
        }
        public Nature getNature(){
            return nature;
        }
        public List<String> getFileTypeList() {
            return fileTypeList;
        }
    }

    /**
     * Holds the url and format attributes of one fileType element; an absent attribute gives null,
     * which getProperties treats as empty.
     */
    @Data
    static class FileType {
        private String url;
        private String format;

        public FileType() {
        }

        public FileType(Element element) {
            this.url = element.attributeValue("url");
            this.format = element.attributeValue("format");
        }
    }
}
