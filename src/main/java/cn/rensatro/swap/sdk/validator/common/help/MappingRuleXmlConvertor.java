/*
 * Turns a mapping-rule XML into rule objects and then, for each archive directory, builds a
 * metadata record document from XML files found inside it. convert parses the rules into static
 * fields that process later reads, so convert must run first; process does nothing while the base
 * or file rule lists are still null. For each directory, the named source files are found
 * recursively and parsed, and a single parse failure discards that directory. Otherwise a record
 * root gets property children from the base rules, plus file children whose attributes and url
 * come from the file and url rules.
 */
package cn.rensatro.swap.sdk.validator.common.help;

import cn.rensatro.swap.sdk.validator.common.help.elementMode.BaseAttrMode;
import cn.rensatro.swap.sdk.validator.common.help.elementMode.FileAttrMode;
import cn.rensatro.swap.sdk.validator.common.help.elementMode.FileUrlMode;
import cn.rensatro.swap.sdk.validator.common.utils.ObjectUtils;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

public class MappingRuleXmlConvertor {
    private static final String BASE_ATTR_PATH = "/mapping/block[@name='baseAttr']/*";
    private static final String FILE_ATTR_PATH = "/mapping/block[@name='fileAttr']/*";
    private static final String FILE_URL_PATH = "/mapping/block[@name='fileUrl']/*";
    private static final String BASE_BLOCK_PATH = "/mapping/block[@name='baseAttr']";
    private static final String FILE_BLOCK_PATH = "/mapping/block[@name='fileAttr']";
    private static final String ROOT_NODE_PATH = "/mapping";

    private static final String FILE_NAME = "fileName";

    private static final String BASE_NODE_FLAG = "property";

    private static final String FILE_NODE_FLAG = "file";

    private static final String STANDARD_FILE_NAME = "元数据描述信息.xml";

    /**
     * 需要解析的文件名称列表
     */
    static List<String> fileNameList;

    /**
     * 需要组成根节点的属性
     */
    static Map<String, String> rootAttrMap;

    /**
     * 需要生成的基本元数据属性
     */
    static List<BaseAttrMode> baseAttrModes;

    /**
     * 需要生成的文件元数据属性
     */
    static List<FileAttrMode> fileAttrModes;

    /**
     * 需要生成的多个文件的url
     */
    static List<FileUrlMode> fileUrlModes;


    /**
     * 将配置的映射规则 解析成 流程需要的对象
     *
     * @param mappingRuleXml 配置的映射规则
     * @return 解析结果
     */
    public static GetValueHelper convert(String mappingRuleXml) {
        // A blank rule text leaves the helper in STANDARD mode; only a fully parsed rule set
        // switches it to MAPPPING below.
        GetValueHelper helper = new GetValueHelper(GetValueHelper.STANDARD);

        if (StrUtil.isBlank(mappingRuleXml)) {
            return helper;
        }

        try {
            Document mappingRuleDocument = parseText(mappingRuleXml);

            //解析需要处理的文件
            fileNameList = analyseFile(mappingRuleDocument, BASE_BLOCK_PATH);

            //解析需要处理的文件
            List<String> fileAttrNameLit = analyseFile(mappingRuleDocument, FILE_BLOCK_PATH);

            //解析需要生成根节点属性
            rootAttrMap = analyseRootAttribute(mappingRuleDocument);


            //将元数据归档需要的所有规则数据放入内存
            baseAttrModes = castNodeListToModeList(mappingRuleDocument, BASE_ATTR_PATH, BaseAttrMode.class);
            fileAttrModes = castNodeListToModeList(mappingRuleDocument, FILE_ATTR_PATH, FileAttrMode.class);
            fileUrlModes = castNodeListToModeList(mappingRuleDocument, FILE_URL_PATH, FileUrlMode.class);

            // analyseFile returns a mutable list, so the file-attribute source names can be
            // appended here; the merged list is what process later searches the archive for.
            fileNameList.addAll(fileAttrNameLit);
            helper.addAll(baseAttrModes);
            helper.addAllFileAttrMode(fileAttrModes);
            helper.addAllFilename(fileNameList);
            helper.setMode(GetValueHelper.MAPPPING);
            return helper;

        } catch (Exception e) {
            // Parse errors and reflection errors from building the rule objects both surface as an
            // unchecked exception, and no helper is returned.
            throw new RuntimeException(e);
        }

    }

    /**
     * 解析映射规则文本, 不允许 DOCTYPE 声明
     */
    private static Document parseText(String xml) throws DocumentException {
        SAXReader reader = new SAXReader();
        try {
            // With this parser feature, a rule text that contains a DOCTYPE declaration fails to
            // parse; if the parser does not support the feature, the exception is ignored and
            // parsing continues without it.
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception e) {
            //do nothing..
        }
        return reader.read(new StringReader(xml));
    }

    public static void process(List<String> checkFilePaths, GetValueHelper helper) {
        if (fileAttrModes == null || baseAttrModes == null) {
            return;
        }
        for (String checkFilePath : checkFilePaths) {
            // Every directory is built with the same rule set from the last convert call.
            Document document = processOneArchival(checkFilePath, fileNameList, rootAttrMap, baseAttrModes, fileAttrModes, fileUrlModes);
            if (helper != null && document != null) {
                helper.add(checkFilePath, document);
            }
        }
    }

    /**
     * 按照映射规则 生成元数据归档
     *
     * @param checkFilePath   检查项的路径
     * @param fileNameList    需要解析的文件名称列表
     * @param rootAttrMap     需要组成根节点的属性
     * @param baseAttrModes   需要生成的基本元数据属性
     * @param fileAttrModes   需要生成的文件元数据属性
     * @param fileUrlModes    需要生成的多个文件的url
     * @return 如果有文件解析失败 返回null
     */
    private static Document processOneArchival(String checkFilePath,
                                                List<String> fileNameList,
                                                Map<String, String> rootAttrMap,
                                                List<BaseAttrMode> baseAttrModes,
                                                List<FileAttrMode> fileAttrModes,
                                                List<FileUrlMode> fileUrlModes) {

        File archive = new File(checkFilePath);
        Map<String, Document> fileMap = new HashMap<>();

        //找到需要处理的文件
        List<MappingFileParseResult> failResults = findFileByName(archive, fileNameList, fileMap);

        // If any one of the named files fails to parse, the whole directory yields no record. A
        // directory that does not exist reports no failures, so it gets a record with only the
        // root attributes.
        if (!CollUtil.isEmpty(failResults)) {
            return null;
        }

        //创建元数据归档
        Document document = DocumentHelper.createDocument();

        //创建根元素
        Element rootElement = createRootElement(document, rootAttrMap);

        //组合 基本元数据
        combineBaseAttr(rootElement, baseAttrModes, fileMap);

        //组合 文件节点 文件url
        combineFileAttrAndUrl(checkFilePath, rootElement, fileAttrModes, fileUrlModes, fileMap);

        return document;
    }


    /**
     * Lombok generates the getters, setters, equals, hashCode and toString for these fields.
     */
    @Data
    public static class MappingFileParseResult {
        private String name;
        private boolean parseSuccess;
        /**
         * Filled with the parent directory of the file that failed, not the file path itself.
         */
        private String checkPath;
        private String reason;
        private Map<String, String> mappings = new HashMap<>();

        public MappingFileParseResult(String name, boolean parseSuccess, String checkPath, String reason) {
            this.name = name;
            this.parseSuccess = parseSuccess;
            this.checkPath = checkPath;
            this.reason = reason;
        }

        public void put(String key, String value) {
            mappings.put(key, value);
        }
    }


    private static void deleteFile(File archive, List<String> fileNameList) {
        if (!archive.exists()) {
            return;
        }
        File[] archiveFiles = archive.listFiles();
        // Recurses into subdirectories and deletes every plain file whose bare name is in the
        // list, wherever it sits; the result of each delete is ignored.
        for (File file : archiveFiles) {
            if (!file.isDirectory()) {
                if (fileNameList.contains(file.getName())) {
                    //noinspection ResultOfMethodCallIgnored
                    if (file.delete()) {
                        //do nothing..
                    }
                }
            } else {
                deleteFile(file, fileNameList);
            }
        }
    }

    private static Element createRootElement(Document document, Map<String, String> rootAttrMap) {
        // The record root takes exactly these three attributes, copied from the rule document's
        // mapping element by analyseRootAttribute.
        Element rootElement = document.addElement("record");
        rootElement.addAttribute("metadata_scheme_name", rootAttrMap.get("metadata_scheme_name"));
        rootElement.addAttribute("metadata_scheme_code", rootAttrMap.get("metadata_scheme_code"));
        rootElement.addAttribute("version_no", rootAttrMap.get("version_no"));
        return rootElement;
    }

    private static Map<String, String> analyseRootAttribute(Document mappingRuleDocument) {
        Map<String, String> rootAttrMap = new HashMap<>();
        Node rootNode = mappingRuleDocument.selectSingleNode(ROOT_NODE_PATH);
        // The rule document must have a mapping root element, because its attributes are read
        // without a null check.
        Element rootElement = (Element) rootNode;
        rootAttrMap.put("metadata_scheme_name", rootElement.attributeValue("metadata_scheme_name"));
        rootAttrMap.put("metadata_scheme_code", rootElement.attributeValue("metadata_scheme_code"));
        rootAttrMap.put("version_no", rootElement.attributeValue("version_no"));
        return rootAttrMap;
    }

    private static void combineFileAttrAndUrl(String checkFilePath, Element rootElement, List<FileAttrMode> fileAttrModes, List<FileUrlMode> fileUrlModes, Map<String, Document> fileMap) {
        Map<String, List<String>> fileAttrMap = new HashMap<>();
        for (FileAttrMode fileAttrMode : fileAttrModes) {
            String belong = fileAttrMode.getBelong();
            String attrName = fileAttrMode.getAttrName();
            String xpath = fileAttrMode.getXpath();
            Document document = fileMap.get(belong);
            // A file attribute whose source file was not found is skipped.
            if (document == null) {
                continue;
            }
            // Each attribute name maps to the text of every node its xpath matches, in document
            // order, so position i in each list belongs to the i-th file. A later rule with the
            // same attrName replaces the earlier list.
            fileAttrMap.put(attrName, castNodeListToTextList(document.selectNodes(xpath)));
        }

        String baseUrl = "";
        List<List<String>> urlList = new ArrayList<>();
        for (FileUrlMode fileUrlMode : fileUrlModes) {
            String belong = fileUrlMode.getBelong();
            String xpath = fileUrlMode.getXpath();
            String value = fileUrlMode.getValue();
            // Only one base URL is kept. If several entries are marked as base, the last one wins.
            // A URL part whose source file was not found is skipped.
            if (fileUrlMode.isBaseUrl()) {
                // The base URL is taken from the rule's value, not from any source file.
                baseUrl = value;
            } else if (fileMap.get(belong) != null) {
                urlList.add(castNodeListToTextList(fileMap.get(belong).selectNodes(xpath)));
            }
        }

        // The fileNode attribute decides how many file elements are made, and it is removed so it
        // is not written as an attribute. Every other attribute list and URL part list must have
        // at least that many entries, or get(i) throws.
        List<String> fileElementList = fileAttrMap.get("fileNode");
        if (!CollUtil.isEmpty(fileElementList)) {
            int fileNodeSize = fileElementList.size();
            //文件节点 单独处理
            fileAttrMap.remove("fileNode");
            for (int i = 0; i < fileNodeSize; i++) {
                Element fileElement = rootElement.addElement(FILE_NODE_FLAG);
                for (Map.Entry<String, List<String>> entry : fileAttrMap.entrySet()) {
                    String k = entry.getKey();
                    List<String> v = entry.getValue();
                    fileElement.addAttribute(k, v.get(i));
                }
                StringBuilder urlBuilder = new StringBuilder(baseUrl);
                for (List<String> list : urlList) {
                    String childUrl = list.get(i);
                    // Parts are joined with the platform separator without doubling it. With
                    // separator "/", base "/data/" and parts "a" and "b.pdf", the url is
                    // "/data/a/b.pdf"; with an empty base it becomes "/a/b.pdf", because the empty
                    // builder does not end with a separator.
                    if (urlBuilder.toString().endsWith(File.separator)) {
                        urlBuilder.append(childUrl);
                    } else {
                        urlBuilder.append(File.separator).append(childUrl);
                    }
                }
                fileElement.addAttribute("url", urlBuilder.toString());
            }
        }
    }

    private static void combineBaseAttr(Element rootElement, List<BaseAttrMode> baseAttrModes, Map<String, Document> fileMap) {
        for (BaseAttrMode baseAttrMode : baseAttrModes) {

            String belong = baseAttrMode.getBelong();
            String xpath = baseAttrMode.getXpath();
            Document document = fileMap.get(belong);
            if (document == null) {
                continue;
            }
            // Only the first node the xpath matches is used; a rule whose source file was not
            // found, or whose node is empty, adds no property.
            Node node = document.selectSingleNode(xpath);

            if (!ObjectUtils.isEmpty(node)) {
                // The rule's code becomes the name attribute and its name becomes the title, with
                // the source node's text as the element content.
                rootElement.addElement(BASE_NODE_FLAG)
                        .addAttribute("name", baseAttrMode.getCode())
                        .addAttribute("title", baseAttrMode.getName())
                        .addText(node.getText());
            }

        }
    }

    private static List<MappingFileParseResult> findFileByName(File archive, List<String> nameList, Map<String, Document> fileMap) {
        if (!archive.exists()) {
            // A missing directory is treated as having no failures, not as a failure.
            return Collections.emptyList();
        }
        File[] archiveFiles = archive.listFiles();
        List<MappingFileParseResult> resultList = new ArrayList<>();
        try {
            // Any exception during the scan is swallowed, and the failures collected up to that
            // point are returned.
            checkFiles(archiveFiles, fileMap, nameList, resultList);
        } catch (Exception e) {
            //do nothing..
        }
        return resultList;
    }

    private static void checkFiles(File[] files, Map<String, Document> fileMap, List<String> nameList, List<MappingFileParseResult> resultList) {
        if (files == null || files.length == 0) {
            return;
        }
        for (File file : files) {
            if (!file.isDirectory()) {
                if (nameList.contains(file.getName())) {
                    try {
                        // Documents are keyed by bare file name, so when two subdirectories hold a
                        // file with the same name, the one visited later replaces the earlier one.
                        fileMap.put(file.getName(), getDocument(file));
                    } catch (DocumentException ex) {
                        // Only XML parse errors are recorded as failures; the file is then left
                        // out of fileMap.
                        resultList.add(new MappingFileParseResult(file.getName(), false, file.getParent(), "文件解析失败"));
                    }
                }
            } else {
                checkFiles(file.listFiles(), fileMap, nameList, resultList);
            }
        }
    }

    private static Document getDocument(File file) throws DocumentException {
        SAXReader reader = new SAXReader();
        try {
            // Source files are parsed with the same DOCTYPE restriction as the rule text.
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception e) {
            //do nothing..
        }
        return reader.read(file);
    }

    private static List<String> analyseFile(Document mappingRuleDocument, String nodePath) {
        List<String> fileNameList = new ArrayList<>();
        // A missing block yields an empty, still mutable list, so convert can append to it.
        Element element = (Element) mappingRuleDocument.selectSingleNode(nodePath);
        if (ObjectUtils.isEmpty(element)) {
            return fileNameList;
        }
        String fileName = element.attributeValue(FILE_NAME);
        // The fileName attribute lists several names separated by "##"; for example "a.xml##b.xml"
        // gives "a.xml" and "b.xml". Duplicates are kept.
        String[] split = fileName.split("##");
        for (String s : split) {
            fileNameList.add(s);
        }
        return fileNameList;
    }

    private static <T> List<T> castNodeListToModeList(Document mappingRuleDocument, String path, Class<T> modeClass) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {

        List<Node> nodeList = mappingRuleDocument.selectNodes(path);
        List<Element> elementList = castNodeListToElementList(nodeList);
        List<T> list = new ArrayList<>();
        for (Element element : elementList) {
            // Every rule class must have a public constructor taking one Element, or
            // getConstructor throws NoSuchMethodException, which convert rethrows.
            Constructor<T> constructor = modeClass.getConstructor(Element.class);
            T mode = constructor.newInstance(element);
            list.add(mode);
        }
        return list;

    }

    private static List<Element> castNodeListToElementList(List<Node> nodes) {
        List<Element> elementList = new ArrayList<>();
        for (Node node : nodes) {
            elementList.add((Element) node);
        }
        return elementList;
    }

    private static List<String> castNodeListToTextList(List<Node> selectNodes) {
        List<String> elementList = new ArrayList<>();
        for (Node node : selectNodes) {
            // Order is kept because combineFileAttrAndUrl pairs the lists by index.
            elementList.add(node.getText());
        }
        return elementList;
    }

}
