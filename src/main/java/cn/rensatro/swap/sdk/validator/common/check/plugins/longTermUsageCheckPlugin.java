/*
 * Checks that every document in an archive package has a file extension from the plugin's allowed
 * list, and records one failure for each document that does not. check first calls init, which
 * walks the plugin's XML element through getProperties to gather the allowed formats and reads the
 * nature attribute, and stores both in a Result. It then loads the document list, either from the
 * file holder's mapping or by scanning the check path, and takes the archive title from the
 * holder's metadata. Finally it compares each document's extension with the list and returns an
 * ItemCheckResult carrying the timing, nature, title and collected failures.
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

import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 长期使用情况检测
 */
@CheckPlugin(name = "longtermusage")
public class longTermUsageCheckPlugin extends Item implements ICheck {

    /**
     * Log output from this class is written under the ZipFileTypeCheckPlugin logger name, because
     * that is the class passed here.
     */
    private static Logger logger = LoggerFactory.getLogger(ZipFileTypeCheckPlugin.class);


    /**
     * Runs again on every check call, so the configuration is rebuilt each time rather than
     * cached. Formats are gathered from the child subtrees only; the element's own name is never
     * tested, so the root is not read as a fileType even if it carries that name. The nature comes
     * from Nature.getByCode applied to the nature attribute.
     */
    public Result init(Element element) {
        logger.info("检测进入了 longTermUsageCheckPlugin init");
        List<String> fileTypeList = new ArrayList<>();
        List<Element> elements = element.elements();
        for (Element e : elements) {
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
     * Depth-first walk. A fileType element adds its comma-separated formats and its children are
     * not visited; any other element is only descended into. Example: format "pdf,ofd" adds "pdf"
     * and "ofd". Parts are trimmed, so "pdf, ofd" adds "pdf" and "ofd". Duplicates are kept.
     */
    private void getProperties(Element element, List<String> fileTypeList) {
        if ("fileType".equals(element.getName())) {
            FileTypeCheckPlugin.FileType fileType = new FileTypeCheckPlugin.FileType(element);
            if (!StrUtil.isEmpty(fileType.getFormat())) {
                fileTypeList.addAll(StrUtil.splitTrim(fileType.getFormat(), ","));
            }
        } else {
            List<Element> children = element.elements();
            for (Element e : children) {
                getProperties(e, fileTypeList);
            }
        }
    }

    /**
     * Throws when the raw check path does not exist; otherwise it returns a result whose info list
     * is empty when every document passed. Each failure is tagged with CheckItem.LONG_TERM_USAGE,
     * while the result's item code is the literal longtermusage.
     */
    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID, FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {
        Result config = init(element);
        Nature nature = config.getNature();

        logger.info("检测进入了 longTermUsageCheckPlugin check");
        List<CheckFailInfo> exceptions = new ArrayList<>();

        //返回结果
        ItemCheckResult result = new ItemCheckResult();
        result.setFileHolder(fileHolder);
        // The start time is taken after the configuration is parsed, so the recorded span covers
        // the path check and the document scan but not init.
        result.setStartTime(System.currentTimeMillis());
        result.setNature(nature);
        result.setItemCode("longtermusage");
        String path = fileHolder.getRawCheckPath();
        File file = new File(path);
        // A missing directory aborts the whole item with an exception instead of adding a failure
        // entry, so the caller has to handle it.
        if (!file.exists()) {
            throw new RuntimeException("检验文件格式，临时目录不存在。");
        }


        File checkFile = getFile(path);

        //获取元数据和文件信息
        Map<String, Property> metadataAttribute =new HashMap<>();
        List<DocumentAttribute> checkProperties = new ArrayList<>();
        // getCheckDocumentInPath is tried when getCheckDocument returns no documents or fails. A
        // failure here is logged, and the metadata, if not yet assigned, stays empty. With no
        // documents, no mismatch is reported.
        try {
            // In mapping mode the documents come from the holder's mapping, so the check file is
            // not read to list them.
            checkProperties = fileHolder.isMappingMode() ? fileHolder.getDocumentAttrByMapping() : CheckUtil.getCheckDocument(checkFile);
            // Metadata is read only after the document lookup succeeds; if the lookup throws, this
            // line is skipped and the title is then derived from an empty map.
            metadataAttribute = fileHolder.getAllPropertes();
            if (CollectionUtils.isEmpty(checkProperties)) {
                checkProperties = CheckUtil.getCheckDocumentInPath(checkFile);
            }
        } catch (Exception e) {
            logger.error("获取元数据信息失败");
            // This fallback scans the raw check path rather than checkFile, and it sits outside
            // any try, so an exception thrown here leaves check.
            checkProperties = CheckUtil.getCheckDocumentInPath(file);
        }
        String title = CheckUtil.getTitle(metadataAttribute);

        // When the configuration names no formats, the comparison is skipped and every document
        // passes.
        if (!CollectionUtils.isEmpty(config.getFileTypeList())) {
            for (DocumentAttribute checkProperty : checkProperties) {
                String url = checkProperty.getUrl();
                String documentFileName = null;
                try {
                    // The file name is the text after the last slash, or the whole url when there
                    // is no slash: "docs/a/report.PDF" gives "report.PDF". A null url throws
                    // inside this try, which yields an empty name that is then skipped.
                    documentFileName = url.substring(url.lastIndexOf("/") + 1, url.length());
                } catch (Exception e) {
                    documentFileName = "";
                }
                // The extension is the text after the last dot and is matched ignoring case:
                // "report.PDF" gives "PDF", which matches "pdf". A name with no dot yields the
                // whole name. An empty name yields "", which the next check skips.
                String format = documentFileName.substring(documentFileName.lastIndexOf(".") + 1, documentFileName.length());
                // Example: with the allowed list [pdf, ofd], the name "scan.jpg" gives "jpg",
                // which matches neither entry, so a failure is added; "scan.OFD" passes.
                if (StrUtil.isNotEmpty(format) && config.getFileTypeList().stream().noneMatch(format::equalsIgnoreCase)) {
                    String errorString = "《%s》的[%s]格式为：%s,归档格式要求:%s,检测不通过。";
                    // The message shows the document's declared format from checkProperty, not the
                    // extension that was tested, followed by the whole allowed list in
                    // List.toString form, for example [pdf, ofd].
                    exceptions.add(new CheckFailInfo(archiveUUID, title, String.format(errorString, title, checkProperty.getName(), checkProperty.getFormat(), config.getFileTypeList()), nature, CheckItem.LONG_TERM_USAGE.getCode()));
                }
            }
        }

        // The title and archive id are set only after the scan; the same title also appears in
        // every failure entry.
        result.setTitle(title);
        result.setArchivalId(archiveUUID);
        result.setInfos(exceptions);
        result.setEndTime(System.currentTimeMillis());
        return result;
    }


    static class FileType {
        private String url;
        private String format;

        public FileType() {
        }

        public FileType(Element element) {
            this.url = element.attributeValue("url");
            this.format = element.attributeValue("format");
        }

        public  String getUrl() {
            return this.url;
        }

        public  String getFormat() {
            return this.format;
        }

        public  void setUrl(String url) {
            this.url = url;
        }

        public  void setFormat(String format) {
            this.format = format;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof FileType)) return false;
            final FileType other = (FileType) o;
            if (!other.canEqual(this)) return false;
            final Object this$url = this.getUrl();
            final Object other$url = other.getUrl();
            if (this$url == null ? other$url != null : !this$url.equals(other$url)) return false;
            final Object this$format = this.getFormat();
            final Object other$format = other.getFormat();
            if (this$format == null ? other$format != null : !this$format.equals(other$format)) return false;
            return true;
        }

        protected boolean canEqual(Object other) {
            return other instanceof FileType;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $url = this.getUrl();
            result = result * PRIME + ($url == null ? 43 : $url.hashCode());
            final Object $format = this.getFormat();
            result = result * PRIME + ($format == null ? 43 : $format.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "longTermUsageCheckPlugin.FileType(url=" + this.getUrl() + ", format=" + this.getFormat() + ")";
        }
    }

    /**
     * No state is compared, including anything inherited, so any two instances of this class are
     * equal; this matches the constant hash code below.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof longTermUsageCheckPlugin)) return false;
        final longTermUsageCheckPlugin other = (longTermUsageCheckPlugin) o;
        if (!other.canEqual(this)) return false;
        return true;
    }

    @Override
    protected boolean canEqual(Object other) {
        return other instanceof longTermUsageCheckPlugin;
    }

    @Override
    public int hashCode() {
        return 1;
    }

    @Override
    public String toString() {
        return "longTermUsageCheckPlugin()";
    }

    /**
     * Holds the configuration parsed for one check call, meaning the nature and the allowed-format
     * list that init fills in; equals and hashCode compare all three fields null-safely.
     */
    private static class Result {
        private Map<String, String> fileTypeMap;
        private Nature nature;
        private List<String> fileTypeList;

        public Result() {
        }

        public Map<String, String> getFileTypeMap() {
            return this.fileTypeMap;
        }

        public Nature getNature() {
            return this.nature;
        }

        public List<String> getFileTypeList() {
            return this.fileTypeList;
        }

        public void setFileTypeMap(Map<String, String> fileTypeMap) {
            this.fileTypeMap = fileTypeMap;
        }

        public void setNature(Nature nature) {
            this.nature = nature;
        }

        public void setFileTypeList(List<String> fileTypeList) {
            this.fileTypeList = fileTypeList;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof Result)) return false;
            final Result other = (Result) o;
            if (!other.canEqual(this)) return false;
            final Object this$fileTypeMap = this.getFileTypeMap();
            final Object other$fileTypeMap = other.getFileTypeMap();
            if (this$fileTypeMap == null ? other$fileTypeMap != null : !this$fileTypeMap.equals(other$fileTypeMap))
                return false;
            final Object this$nature = this.getNature();
            final Object other$nature = other.getNature();
            if (this$nature == null ? other$nature != null : !this$nature.equals(other$nature)) return false;
            final Object this$fileTypeList = this.getFileTypeList();
            final Object other$fileTypeList = other.getFileTypeList();
            if (this$fileTypeList == null ? other$fileTypeList != null : !this$fileTypeList.equals(other$fileTypeList))
                return false;
            return true;
        }

        protected boolean canEqual(Object other) {
            return other instanceof Result;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $fileTypeMap = this.getFileTypeMap();
            result = result * PRIME + ($fileTypeMap == null ? 43 : $fileTypeMap.hashCode());
            final Object $nature = this.getNature();
            result = result * PRIME + ($nature == null ? 43 : $nature.hashCode());
            final Object $fileTypeList = this.getFileTypeList();
            result = result * PRIME + ($fileTypeList == null ? 43 : $fileTypeList.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "longTermUsageCheckPlugin.Result(fileTypeMap=" + this.getFileTypeMap() + ", nature=" + this.getNature() + ", fileTypeList=" + this.getFileTypeList() + ")";
        }
    }
}
