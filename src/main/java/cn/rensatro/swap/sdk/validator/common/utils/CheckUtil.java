/*
 * Unpacks zip archives into a target directory and reads XML metadata with dom4j, walking element
 * trees to collect item elements, property values, non-system template fields, field id/text pairs
 * and file entries. It also lists document files on disk as DocumentAttribute records. Both unZip
 * variants decode entry names as GBK and send each one through resolveEntry, which rejects any
 * entry whose canonical path leaves the destination. File readers load text as UTF-8 through
 * getXmlFromFile, every reader parses with getRootElement, and the recursive walkers start at the
 * root's direct children, so the root element itself is never matched. Apart from the logger, the
 * only static state is the read-only swapElementMap.
 */
package cn.rensatro.swap.sdk.validator.common.utils;

import cn.rensatro.swap.sdk.validator.common.constant.MetaConstant;
import cn.rensatro.swap.sdk.validator.common.pojo.DocumentAttribute;
import cn.rensatro.swap.sdk.validator.common.template.Property;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 解压文件上传功能工具类
 * @title: CheckUtil
 */
public class CheckUtil {
    /**
     * Element names at which the recursive walkers stop: property for getProperty and
     * getUnSysProperty, file for getFile, and item for getItemElement.
     */
    private static final String PROPERTY_NAME = "property";
    public static final String DOCUMENT_TAG = "file";
    private static final String ITEM_NAME = "item";

    /**
     * 将过来的属性替换为已存在的属性
     */
    private static final Map<String, String> swapElementMap = new HashMap<>();
    static {
        // Keys are element names in incoming metadata and values are the property names they are
        // stored under. A ProjectName element's trimmed text therefore lands under "title", where
        // getTitle reads it, while DocumentNumber keeps its own name.
        swapElementMap.put("ProjectName", "title");
        swapElementMap.put("DocumentNumber", "DocumentNumber");
    }
    private static final Logger logger = LoggerFactory.getLogger(CheckUtil.class);
    /**
     * 批量解压
     * @param destDirPath
     * @throws RuntimeException
     */
    public static void unZip(String destDirPath) throws RuntimeException {
        // The directory must exist, because listFiles returns null for a missing path or a plain
        // file, and files.length then throws NullPointerException. Each zip found is extracted
        // into this same directory.
        File file = new File(destDirPath);
        File[] files = file.listFiles();
        File srcFile = null;
        // Iterates the listing taken before any extraction, so zips unpacked out of other zips
        // during this call are not themselves extracted.
        for(int j=0;j<files.length;j++) {
            srcFile = files[j];
            if (srcFile.isDirectory() || !srcFile.getName().endsWith(".zip")){
                continue; //如果是文件夹或者不是zip文件直接过滤掉
            }
            ZipFile zipFile = null;
            try {
                //采用GBK 解决压缩文件中文乱码
                zipFile = new ZipFile(srcFile, Charset.forName("GBK"));
                Enumeration<?> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) entries.nextElement();
                    if (entry.isDirectory()) {
                        // Directory entries also pass the resolveEntry check, so an entry such as
                        // ../x raises IOException.
                        File dir = resolveEntry(destDirPath, entry.getName());
                        dir.mkdirs();
                    } else {
                        // 表示文件
                        File targetFile = resolveEntry(destDirPath, entry.getName());
                        // 若这个文件所在的目录不存在，则创建目录
                        if (!targetFile.getParentFile().exists()) {
                            // Parents are created on demand because an archive may list a file
                            // before its directory entry or have no directory entries at all.
                            targetFile.getParentFile().mkdirs();
                        }
                        // 创建文件
                        if (targetFile.createNewFile()){}
                        // 将压缩文件内容写入到这个文件中，出错时也关流（先打开的后关闭）
                        try (InputStream is = zipFile.getInputStream(entry);
                             FileOutputStream fos = new FileOutputStream(targetFile)) {
                            // Copies in 1 KB chunks until read returns -1.
                            int len;
                            byte[] buf = new byte[1024];
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                            }
                        }

                        // Gives the extracted file the modification time stored in the entry. A
                        // false result is ignored.
                        if (targetFile.setLastModified(entry.getLastModifiedTime().toMillis())) {}
                    }
                }
            } catch (Exception e) {
                // Any failure, including an entry rejected by resolveEntry, ends the whole batch.
                // Archives handled earlier stay extracted and deleted. The finally block closes
                // this archive, and because the delete below is skipped, this zip stays in place.
                throw new RuntimeException("解压缩失败", e);
            } finally {
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The archive is deleted only after all its entries are written. A failed delete is
            // ignored, so that zip remains and a later call would extract it again.
            if (srcFile.delete()){}
        }
    }

    /**
     * 解压文件到指定目录
     * @param destDirPath 解压文件夹目录
     */
    public static void unZip(File srcFile, String destDirPath) throws RuntimeException {
        // 判断源文件是否存在
        if (!srcFile.exists()) {
            throw new RuntimeException(srcFile.getPath() + "所指文件不存在");
        }
        // 开始解压
        ZipFile zipFile = null;
        // Unlike the batch variant, this one leaves the source zip in place and logs the failure
        // before rethrowing.
        try {
            //采用GBK 解决压缩文件中文乱码
            zipFile = new ZipFile(srcFile, Charset.forName("GBK"));
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                if(entry.isDirectory()){
                    // Uses the same containment check as the batch variant. An entry that resolves
                    // outside destDirPath aborts extraction, and entries written before it remain
                    // on disk.
                    File dir = resolveEntry(destDirPath, entry.getName());
                    dir.mkdirs();
                } else {
                    // 表示文件
                    File targetFile = resolveEntry(destDirPath, entry.getName());
                    // 若这个文件所在的目录不存在，则创建目录
                    if(!targetFile.getParentFile().exists()){
                        targetFile.getParentFile().mkdirs();
                    }
                    // 创建文件
                    if (targetFile.createNewFile()){}
                    // 将压缩文件内容写入到这个文件中
                    InputStream is = zipFile.getInputStream(entry);
                    // Output is opened only after its parent directories exist, and the copy below
                    // reads in 1 KB chunks until -1.
                    FileOutputStream fos = new FileOutputStream(targetFile);
                    int len;
                    byte[] buf = new byte[1024];
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    // 关流顺序，先打开的后关闭
                    fos.close();
                    is.close();
                }
            }
        } catch (Exception e) {
            logger.error("解压缩失败，压缩文件：{}，解压目录：{}失败", srcFile.getAbsolutePath(), destDirPath, e);
            throw new RuntimeException("解压缩失败", e);
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据压缩条目名称得到解压目录下的目标文件，条目路径须位于解压目录之内
     */
    private static File resolveEntry(String destDirPath, String entryName) throws IOException {
        // Joins the raw entry name onto destDirPath, then compares canonical forms. With
        // destDirPath /data/out, the entry a/../../etc/x canonicalises to /data/etc/x, which lacks
        // the /data/out/ prefix and is rejected.
        File target = new File(destDirPath + File.separator + entryName);
        String base = new File(destDirPath + File.separator).getCanonicalPath();
        // Appending the separator stops a sibling such as /data/outer from passing as inside
        // /data/out.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        String path = target.getCanonicalPath();
        // The base itself is allowed, which covers entries like ./ that resolve to the destination
        // directory.
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new IOException("压缩条目路径超出解压目录：" + entryName);
        }
        // Returns the joined, non-canonical File; canonical paths are used only for the check.
        return target;
    }

    /**
     * 解析xml，并递归解析其内容，若遇到节点为item则把它放进list中
     * @param xmlFile
     * @return
     * @throws IOException
     * @throws DocumentException
     */
    public static List<Element> getItems(String xmlFile,Boolean fromFile) throws IOException, DocumentException {
        // fromFile chooses whether xmlFile is a path read as UTF-8 or the XML text itself. The
        // flag is unboxed, so null throws NullPointerException.
        List<Element> items = new ArrayList();
        String xmlFromFile = null;
        if(fromFile) {
            xmlFromFile = getXmlFromFile(new File(xmlFile), "UTF-8");
        }else {
            xmlFromFile = xmlFile;
        }
        Element rootElement = getRootElement(xmlFromFile);
        List<Element> elements = rootElement.elements();
        for (Element element:elements){
            getItemElement(element,items);
        }
        return items;
    }

    /**
     * Walks depth-first in document order. Descent stops at an item, so an item nested inside
     * another item is not collected.
     */
    private static void getItemElement(Element element,List<Element> items){
        if(ITEM_NAME.equals(element.getName())){
            items.add(element);
        }else {
            List<Element> elements = element.elements();
            for (Element e:elements){
                getItemElement(e,items);
            }
        }
    }

    /**
     * 获取元数据方案编码和版本号
     * @param xmlFile
     * @return
     * @throws IOException
     * @throws DocumentException
     */
    public static Map<String, String> getMetadataCodeAndVersionNo(File xmlFile) throws IOException, DocumentException {
        Map<String, String> properties = new HashMap<>();
        String xmlFromFile = getXmlFromFile(xmlFile, "UTF-8");
        Element rootElement = getRootElement(xmlFromFile);
        // dom4j returns null for a missing attribute, so both keys are always present but their
        // values may be null.
        String metadata_scheme_code = rootElement.attributeValue("metadata_scheme_code");
        String version_no = rootElement.attributeValue("version_no");

        properties.put("metadata_scheme_code",metadata_scheme_code);
        properties.put("version_no",version_no);
        return properties;
    }

    /**
     *  获取模板中非系统属性的名称和标题
     * @param templateXml
     * @return
     */
    public static Map<String,String> getTemplateUnSysCheckField(String templateXml) throws DocumentException {

        // Parses templateXml as XML text, not as a file path.
        Map<String,String> attrNameMap =new HashMap<>();
        /** 模板解析 */
        Element rootElement = getRootElement(templateXml);
        List<Element> elements = rootElement.elements();
        for(Element element:elements){
            getUnSysProperty(element,attrNameMap);
        }
        return attrNameMap;


    }


    private static void getUnSysProperty(Element element,Map<String,String> attrNameMap){
        // Only sys="false" exactly counts. A property with another sys value, or none, is not
        // recorded, but its children are still searched. A repeated name overwrites the earlier
        // title.
        if(PROPERTY_NAME.equals(element.getName()) && "false".equals(element.attributeValue("sys"))){
            attrNameMap.put(element.attributeValue("name"),element.attributeValue("title"));
        }else {
            List<Element> elements = element.elements();
            for (Element e:elements){
                getUnSysProperty(e,attrNameMap);
            }
        }
    }

    /**
     * 获取元数据描述信息属性值
     * @param xmlFile
     * @return
     * @throws IOException
     * @throws DocumentException
     */
    public static Map<String, Property> getCheckProperties(File xmlFile) throws IOException, DocumentException {
        Map<String, Property> properties = new HashMap<>();
        String xmlFromFile = getXmlFromFile(xmlFile, "UTF-8");
        Element rootElement = getRootElement(xmlFromFile);
        List<Element> elements = rootElement.elements();
        for (Element element:elements){
            getProperty(element,properties);
        }
        return properties;
    }

    /**
     * Matched elements are recorded and not descended into, and any other element is searched
     * recursively. Keys collide on property name, so a later element replaces an earlier one,
     * including a swapped element such as ProjectName that maps onto title.
     */
    private static void getProperty(Element element,Map<String, Property> properties){
        String elementName = element.getName();
        if(PROPERTY_NAME.equals(elementName) || swapElementMap.containsKey(elementName)){
            if(PROPERTY_NAME.equals(elementName)){
                // Property builds itself from the element, and its getName becomes the map key.
                Property property = new Property(element);
                properties.put(property.getName(),property);
            }else if(swapElementMap.containsKey(elementName)){
                // 将过来的属性替换为已存在的属性
                Property property = new Property();
                property.setName(swapElementMap.get(elementName));
                // A swapped element carries only its mapped name and its trimmed text.
                property.setValue(element.getText().trim());
                properties.put(property.getName(),property);
            }
        }else {
            List<Element> elements = element.elements();
            for (Element e:elements){
                getProperty(e,properties);
            }
        }
    }
    /**
     * 获取归档id
     * @param properties  元数据属性
     * @return
     */
    public static String getArchivalId(Map<String,Property> properties){
        Property archivalId = properties.get("archival_id");
        if(null == archivalId ){
            // A missing archival_id returns the four-letter text "null", not a null reference.
            // getTitle and getTradeHash follow the same rule, so callers compare against that
            // string.
            return "null";
        }else{
            return archivalId.getValue();
        }
    }
    public static Map<String,String> getCheckContextProperties(File xmlFile) throws IOException, DocumentException {
        Map<String, String> properties = new HashMap<>();
        String xmlFromFile = getXmlFromFile(xmlFile, "UTF-8");
        Element rootElement = getRootElement(xmlFromFile);
        // The //field XPath matches field elements anywhere in the document. Each one maps its id
        // attribute to its untrimmed text. A repeated id keeps the last value, and a field without
        // an id is stored under a null key.
        List<Node> fieldNodes = rootElement.selectNodes("//field");
        for(Node fieldNode : fieldNodes){
            if(fieldNode instanceof Element){
                Element fieldElement = (Element) fieldNode;
                String fieldId = fieldElement.attributeValue("id");
                String fieldValue = fieldElement.getText();
                properties.put(fieldId, fieldValue);
            }
        }
        return properties;
    }

    /**
     * 获取标题
     * @param properties  元数据属性
     * @return
     */
    public static String getTitle(Map<String,Property> properties){
        Property title = properties.get("title");
        if(null == title ){
            return "null";
        }else{
            return title.getValue();
        }
    }
    /**
     * 获取交易哈希
     * @param properties  元数据属性
     * @return
     */
    public static String getTradeHash(Map<String,Property> properties){
        Property tradeHash = properties.get("trade_hash");
        if(null == tradeHash ){
            return "null";
        }else{
            return tradeHash.getValue();
        }
    }

    /**
     * 获取解压文件中所有文档的xml文件属性集合
     * @param xmlPath
     * @return List<Map<String,Property>>
     * @throws Exception
     */
    public static List<Map<String,Property>> getListProperty(String xmlPath) throws Exception {
        List<Map<String,Property>> properties = new ArrayList<>();
        File xmlDir = new File(xmlPath);
        File[] files = xmlDir.listFiles();
        for(File xmlFile : files){
            // Only names listed in MetaConstant.metaFileNameList are parsed, giving one map per
            // file in the order listFiles returns them, which is unspecified. As with unZip,
            // xmlPath must be an existing directory, or listFiles yields null.
            if(xmlFile.exists() && MetaConstant.metaFileNameList.contains(xmlFile.getName())){//只处理存在的元数据描述文件
                Map<String, Property> checkProperties = getCheckProperties(xmlFile);
                properties.add(checkProperties);
            }
        }
        return properties;

    }

    public static List<Map<String,Property>> getListProperty(List<String> xmlPaths) throws Exception {
        List<Map<String,Property>> properties = new ArrayList<>();
        for(String xmlPath:xmlPaths){
            // Results are concatenated in the order of xmlPaths.
            properties.addAll(getListProperty(xmlPath));
        }
        return properties;
    }

    /**
     * 获取根节点
     * @param xml
     * @return
     * @throws DocumentException
     */
    public static Element getRootElement(String xml) throws DocumentException {
        // Malformed XML raises DocumentException from parseText.
        Document document = DocumentHelper.parseText(xml);
        return document.getRootElement();
    }

    /**
     * 读取文件内容
     * @param file
     * @param code
     * @return
     * @throws IOException
     */
    public static String getXmlFromFile(File file,String code) throws IOException {
        // code is a charset name; every caller in this class passes UTF-8.
        return FileUtils.readFileToString(file, code);
    }

    /**
     * 获取文档列表元素对象列表
     * @param xmlFile
     * @return
     * @throws IOException
     * @throws DocumentException
     */
    public static List<DocumentAttribute> getCheckDocument(File xmlFile) throws IOException, DocumentException {
        List<DocumentAttribute> documentAttributes = new ArrayList<>();
        String xmlFromFile = getXmlFromFile(xmlFile, "UTF-8");
        Element rootElement = getRootElement(xmlFromFile);
        List<Element> elements = rootElement.elements();
        for (Element element:elements){
            getFile(element,documentAttributes);
        }
        return documentAttributes;
    }

    /**
     * 获取指定目录下文档列表元素对象列表
     *
     * @param file
     * @return
     * @throws IOException
     * @throws DocumentException
     */
    public static List<DocumentAttribute> getCheckDocumentInPath(File file) throws IOException, DocumentException {
        List<DocumentAttribute> documentAttributes = new ArrayList<>();
        String dirUrl = null;
        // A file argument lists its parent directory, so the file's siblings are included. A path
        // that does not exist leaves dirUrl null and yields an empty list.
        if (file.exists()) {
            if (file.isFile()) {
                dirUrl = file.getParent();
            } else {
                dirUrl = file.getPath();
            }
        }
        if (!StrUtil.isEmpty(dirUrl)) {
            // loopFiles walks subdirectories, and files whose names appear in
            // MetaConstant.ignoreFileNameList are dropped.
            List<File> files = FileUtil.loopFiles(dirUrl, new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return !MetaConstant.ignoreFileNameList.contains(pathname.getName());
                }
            });
            for (File documentFile : files) {
                // url and name are both the bare file name, so files with the same name in
                // different subfolders produce identical records.
                DocumentAttribute documentAttribute = new DocumentAttribute();
                // 无需拼接出全路径，只需要给出文件名即可
                documentAttribute.setUrl(documentFile.getName());
                // 需要给一个名字
                documentAttribute.setName(documentFile.getName());
                // 需要给出格式
                documentAttribute.setFormat(documentFile.getName().substring(documentFile.getName().indexOf(".") + 1, documentFile.getName().length()));
                // The format set above is everything after the first dot: report.tar.gz gives
                // tar.gz. A name without a dot gives the whole name, because indexOf returns -1
                // and the start becomes 0.
                documentAttributes.add(documentAttribute);
            }
        }
        return documentAttributes;
    }

    public static List<DocumentAttribute> getAllCheckDocumentInPath(File file) {
        List<File> files = new ArrayList<>();
        // Unlike getCheckDocumentInPath, this walks the argument itself, with no parent fallback
        // and no ignore list. Only files named 元数据描述信息.xml are dropped.
        getAllFilesInPath(file, files);
        if (CollUtil.isEmpty(files)) {
            // The empty result is Collections.emptyList(), which rejects additions, while a
            // non-empty result is a mutable ArrayList.
            return Collections.emptyList();
        }
        List<DocumentAttribute> documentAttributes = new ArrayList<>();
        files = files.stream().filter(e -> !e.getName().equals("元数据描述信息.xml")).collect(Collectors.toList());
        for (File documentFile : files) {
            DocumentAttribute documentAttribute = new DocumentAttribute();
            // 无需拼接出全路径，只需要给出文件名即可
            documentAttribute.setUrl(documentFile.getName());
            // 需要给一个名字
            documentAttribute.setName(documentFile.getName());
            // 需要给出格式
            documentAttribute.setFormat(documentFile.getName().substring(documentFile.getName().indexOf(".") + 1, documentFile.getName().length()));
            documentAttributes.add(documentAttribute);
        }
        return documentAttributes;
    }

    /**
     * Walks depth-first. A path that is neither a file nor a listable directory, such as a missing
     * one, adds nothing.
     */
    public static void getAllFilesInPath(File file, List<File> files) {
        if (file.isFile()) {
            files.add(file);
        } else {
            File[] childrenFiles = file.listFiles();
            if (childrenFiles != null) {
                for (File childrenFile : childrenFiles) {
                    getAllFilesInPath(childrenFile, files);
                }
            }
        }

    }

    /**
     * 递归获取文档元素列表
     * @param element
     * @param documentAttributes
     */
    private static void getFile(Element element, List<DocumentAttribute> documentAttributes){
        // Collects file elements in document order without descending into them, and
        // DocumentAttribute builds itself from each element.
        if(DOCUMENT_TAG.equals(element.getName())){
            DocumentAttribute documentAttribute = new DocumentAttribute(element);
            documentAttributes.add(documentAttribute);
        }else {
            List<Element> elements = element.elements();
            for (Element e:elements){
                getFile(e,documentAttributes);
            }
        }
    }

}
