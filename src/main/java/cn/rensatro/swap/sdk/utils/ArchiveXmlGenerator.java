/*
 * Builds an archive configuration from collected archiving parameters, task archive settings and
 * shared document fields, then writes it out as an XML file. buildArchiveConfigInfo copies bean
 * properties, wraps the tolerance settings in a single MissingArchive entry and maps the task
 * material tree into a MaterialCatalog tree under one FilingRange. It also hands the archive files
 * to handleFile, which rewrites each file detail in place from paths under documentFilePath.
 * generateArchiveXml turns that object into a DOM under a "description" root, in which every
 * element carries a "title" attribute, and nests material catalogs recursively. It also merges
 * slash-separated file directory names into nested FileDirectory elements, so that shared path
 * prefixes share one node. It returns true once the file is written, and false on a parser or
 * transformer failure.
 */
package cn.rensatro.swap.sdk.utils;

import cn.rensatro.swap.sdk.command.ArchiveConfigInfo;
import cn.rensatro.swap.sdk.command.ArchiveFile;
import cn.rensatro.swap.sdk.command.ArchiveFileDetail;
import cn.rensatro.swap.sdk.command.ArchiveFileDirectory;
import cn.rensatro.swap.sdk.command.CollectArchivingParam;
import cn.rensatro.swap.sdk.command.FilingRange;
import cn.rensatro.swap.sdk.command.MaterialCatalog;
import cn.rensatro.swap.sdk.command.MissingArchive;
import cn.rensatro.swap.sdk.response.CommonFiledData;
import cn.rensatro.swap.sdk.response.TaskArchiveConfigData;
import cn.rensatro.swap.sdk.response.TaskArchiveMaterialData;
import cn.hutool.core.bean.BeanUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 归档配置信息XML文件生成器
 */
public class ArchiveXmlGenerator {

    private static final Logger log = LoggerFactory.getLogger(ArchiveXmlGenerator.class);
    /**
     * Name of the attribute that createElement and the other element builders put on every XML
     * element, holding its human-readable label.
     */
    public static final String TITLE = "title";

    /**
     * 构建归档配置信息
     */
    public static ArchiveConfigInfo buildArchiveConfigInfo(CollectArchivingParam param,
                                                           TaskArchiveConfigData taskArchiveConfig ,
                                                           CommonFiledData commonFiledData) {
        ArchiveConfigInfo archiveConfigInfo = new ArchiveConfigInfo();
        // Property copies run in this order, so where param and commonFiledData share a property
        // name, the value copied from commonFiledData is the one kept.
        BeanUtil.copyProperties(param, archiveConfigInfo);
        BeanUtil.copyProperties(commonFiledData, archiveConfigInfo);

        //容缺归档列表
        MissingArchive missingArchive = new MissingArchive();
        // The task-level tolerance flag and reason become the only entry of the missing-archive
        // list, so the XML later holds exactly one flag/reason pair.
        missingArchive.setMissingFlag(taskArchiveConfig.getTolerance());
        missingArchive.setMissingReason(taskArchiveConfig.getToleranceReason());
        archiveConfigInfo.setMissingArchive(Collections.singletonList(missingArchive));

        //归档范围信息
        FilingRange filingRange = new FilingRange();
        //归档材料目录列表
        List<MaterialCatalog> materialCatalogList = new ArrayList<>();
        // The material list is iterated without a null check, so a config with a null list throws
        // a NullPointerException here. An empty list yields a FilingRange with no catalogs.
        for (TaskArchiveMaterialData materialData : taskArchiveConfig.getTaskArchiveMaterialList()) {
            MaterialCatalog materialCatalog = buildMaterialCatalogByTaskArchiveMaterialData(materialData);
            materialCatalogList.add(materialCatalog);
        }
        filingRange.setMaterialCatalogs(materialCatalogList);
        archiveConfigInfo.setFilingRanges(Collections.singletonList(filingRange));

        // The returned ArchiveFile objects are the ones taken from param, with their details
        // modified in place rather than copied.
        List<ArchiveFile> archiveFiles = handleFile(param.getArchiveFiles(),
                commonFiledData.getDocumentNumber(), commonFiledData.getDocumentFilePath());
        archiveConfigInfo.setArchiveFiles(archiveFiles);

        return archiveConfigInfo;
    }

    /**
     * 构建归档材料目录信息
     */
    private static MaterialCatalog buildMaterialCatalogByTaskArchiveMaterialData(TaskArchiveMaterialData materialData) {
        MaterialCatalog materialCatalog = new MaterialCatalog();
        String serialNo = materialData.getSerialNo();
        String material = materialData.getMaterial();
        String materialCatalogName;
        // A blank serial number (null, empty or whitespace) leaves the bare material name.
        // Otherwise the two are joined with no separator, e.g. serialNo "1." and material "申请表"
        // give "1.申请表".
        if (StringUtils.isBlank(serialNo)) {
            materialCatalogName = material;
        } else {
            materialCatalogName = serialNo + material;
        }
        materialCatalog.setMaterialCatalogName(materialCatalogName);
        // Auxiliary values keep the fixed order necessity, archive method, group number. Blank
        // ones are skipped, so the list holds 0 to 3 entries and a position does not identify
        // which field it came from.
        List<String> auxiliary = new ArrayList<>();
        if (StringUtils.isNotBlank(materialData.getNecessity())) {
            auxiliary.add(materialData.getNecessity());
        }
        if (StringUtils.isNotBlank(materialData.getArchiveMethod())) {
            auxiliary.add(materialData.getArchiveMethod());
        }
        if (StringUtils.isNotBlank(materialData.getGroupNum())) {
            auxiliary.add(materialData.getGroupNum());
        }

        materialCatalog.setAuxiliary(auxiliary);
        materialCatalog.setMissingMaterialFlag(materialData.getTolerance());

        // Recursion follows the source children tree one level per call. The resulting children
        // list is never null and is empty when the source has no children.
        List<TaskArchiveMaterialData> children = materialData.getChildren();
        List<MaterialCatalog> resultChildren = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(children)) {
            for (TaskArchiveMaterialData child : children) {
                MaterialCatalog childMaterialCatalog = buildMaterialCatalogByTaskArchiveMaterialData(child);
                resultChildren.add(childMaterialCatalog);
            }
        }
        materialCatalog.setChildren(resultChildren);
        return materialCatalog;
    }

    /**
     * 处理文件
     */
    public static List<ArchiveFile> handleFile(List<ArchiveFileDirectory> fileDirectoryList, String documentNumber, String documentFilePath) {
        List<ArchiveFile> archiveFiles = new ArrayList<>();
        // Each directory's ArchiveFile entries are appended to one flat result list, in input
        // order, after all of their details have been rewritten.
        for (ArchiveFileDirectory fileDirectory : fileDirectoryList) {
            for (ArchiveFile archiveFile : fileDirectory.getFileDirectory()) {
                String fileDirectoryName = archiveFile.getFileDirectoryName();
                List<ArchiveFileDetail> archiveFileInfos = archiveFile.getArchiveFileInfos();
                for (ArchiveFileDetail fileDetail : archiveFileInfos) {
                    //统一路径分隔符
                    String filePath = fileDetail.getComputerFileStoragePath();
                    // On a platform whose separator is "/" these replacements change nothing.
                    // Where it is "\", both paths switch to backslashes before being split and
                    // joined. The adjusted directory name is used only locally and is not written
                    // back to archiveFile.
                    filePath = filePath.replace("/", File.separator);
                    fileDirectoryName = fileDirectoryName.replace("/", File.separator);
                    //根据分隔符截取filePath的fileName值
                    String fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
                    //全路径
                    String path = documentFilePath + File.separator + fileDirectoryName + File.separator + fileName;
                    // The stored path is rooted at the document number instead of documentFilePath
                    // and is normalised to forward slashes, e.g. documentNumber "D001", directory
                    // "材料" and file "c.pdf" give "/D001/材料/c.pdf". The on-disk path built above is
                    // used only to read the extension and the size in bytes.
                    String storagePath = File.separator + documentNumber + File.separator + fileDirectoryName + File.separator + fileName;
                    //计算机文件存储路径
                    fileDetail.setComputerFileStoragePath(storagePath.replace("\\", "/"));
                    //格式信息
                    fileDetail.setFormatInformation(FileUtil.getFileExtension(path));
                    //计算机文件大小
                    fileDetail.setComputerFileSize(FileUtil.getFileSizeWithUnit(path, "B"));
                }
                // The same ArchiveFile instance is added, now carrying the rewritten storage path,
                // format and size on each of its details.
                archiveFiles.add(archiveFile);
            }
        }
        return archiveFiles;
    }

    /**
     * 生成归档配置信息XML文件
     *
     * @param filePath           XML文件路径
     * @param archiveConfigInfo 归档配置信息
     */
    public static Boolean generateArchiveXml(String filePath, ArchiveConfigInfo archiveConfigInfo) {
        // Only parser-configuration and transformer errors are caught and turned into false.
        // Runtime exceptions, such as a null list in archiveConfigInfo, propagate to the caller.
        try {
            //1. 创建一个document
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            //创建文档对象，是创建元素和属性的工厂。
            Document document = documentBuilder.newDocument();
            Element root = document.createElement("description");
            root.setAttribute(TITLE, "归档配置信息");
            document.appendChild(root);

            createElement(document, root, "TaskType", "事项类型", archiveConfigInfo.getTaskType());
            createElement(document, root, "TaskCode", "事项实施编码", archiveConfigInfo.getTaskCode());
            createElement(document, root, "BusinessCode", "业务办理项编码", archiveConfigInfo.getBusinessCode());
            // The extended business code is always written with empty text, whatever
            // archiveConfigInfo holds.
            createElement(document, root, "BusinessExtendedCode", "业务办理项扩展码", "");
            createElement(document, root, "TaskName", "事项名称", archiveConfigInfo.getTaskName());
            createElement(document, root, "DepartmentCode", "实施主体编码", archiveConfigInfo.getDepartmentCode());
            createElement(document, root, "DepartmentName", "实施主体名称", archiveConfigInfo.getDepartmentName());
            createElement(document, root, "TaskVersion", "事项版本", archiveConfigInfo.getTaskVersion());
            createElement(document, root, "RetentionPeriod", "保管期限", archiveConfigInfo.getRetentionPeriod());
            //容缺归档列表
            Element missingArchive = document.createElement("MissingArchive");
            missingArchive.setAttribute(TITLE, "容缺归档");
            root.appendChild(missingArchive);
            // Each MissingArchive entry adds a flag/reason pair inside the same single
            // MissingArchive element, with no wrapper per entry.
            for (MissingArchive missingArchiveData : archiveConfigInfo.getMissingArchive()) {
                createElement(document, missingArchive, "MissingFlag", "容缺归档标记", missingArchiveData.getMissingFlag());
                createElement(document, missingArchive, "MissingReason", "容缺归档原因", missingArchiveData.getMissingReason());
            }
            //归档范围信息
            Element filingRanges = document.createElement("FilingRanges");
            filingRanges.setAttribute(TITLE, "归档范围");
            root.appendChild(filingRanges);
            // Catalogs from every filing range are placed directly under one FilingRanges element,
            // so range boundaries are not kept in the output.
            for (FilingRange filingRange : archiveConfigInfo.getFilingRanges()) {
                for (MaterialCatalog materialCatalog : filingRange.getMaterialCatalogs()) {
                    addMaterialCatalog(document, filingRanges, materialCatalog);
                }
            }
            log.info("开始处理归档材料目录");
            //办件归档组件
            Element archiveFiles = document.createElement("ArchiveFiles");
            archiveFiles.setAttribute(TITLE, "办件归档组件");
            root.appendChild(archiveFiles);
            // The root's children follow the fixed order of the scalar fields, then
            // MissingArchive, FilingRanges and ArchiveFiles.
            addFileDirectory(document, archiveFiles, archiveConfigInfo.getArchiveFiles());
            // 创建Transformer工厂
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            // 设置输出属性
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // The indent-amount key is an output property of the JDK's Xalan-based transformer.
            // Together with INDENT it produces two-space indentation.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            // 创建DOMSource对象
            DOMSource domSource = new DOMSource(document);
            // 创建StreamResult对象，用于保存到文件
            StreamResult streamResult = new StreamResult(new File(filePath));
            // 保存XML文件
            transformer.transform(domSource, streamResult);

            log.info("归档配置信息XML文件已生成! 保存路径: {}", filePath);
        } catch (ParserConfigurationException | TransformerException e) {
            log.error("归档配置信息XML文件生成失败! 保存路径: {}", filePath, e);
            return false;
        }
        return true;
    }


    /**
     * 创建元素
     */
    private static void createElement(Document document, Element parent, String tagName, String title, String textContent) {
        // Every generated element gets the title attribute, and its value is set as text content,
        // so special characters are escaped when the document is serialized.
        Element element = document.createElement(tagName);
        element.setAttribute(TITLE, title);
        element.setTextContent(textContent);
        parent.appendChild(element);
    }


    /**
     * 添加归档材料目录信息
     */
    private static void addMaterialCatalog(Document document, Element parent, MaterialCatalog materialCatalog) {
        // Child order inside MaterialCatalog is the name, then zero or more Auxiliary elements,
        // then an optional MissingMaterialFlag, then nested child catalogs.
        String materialCatalogName = materialCatalog.getMaterialCatalogName();
        String missingMaterialFlag = materialCatalog.getMissingMaterialFlag();
        List<String> auxiliaryList = materialCatalog.getAuxiliary();

        // 创建归档材料目录元素
        Element materialCatalogElement = document.createElement("MaterialCatalog");
        materialCatalogElement.setAttribute(TITLE, "归档材料目录");
        parent.appendChild(materialCatalogElement);

        // 添加归档材料目录名称元素
        createElement(document, materialCatalogElement, "MaterialCatalogName", "归档材料目录名称", materialCatalogName);

        // 添加辅助信息
        if (auxiliaryList != null) {
            for (String auxiliary : auxiliaryList) {
                // 每条辅助信息添加一个归档配置辅助信息元素
                createElement(document, materialCatalogElement, "Auxiliary", "归档配置辅助信息", auxiliary);
            }
        }

        // 添加材料容缺归档标记元素
        if (StringUtils.isNotBlank(missingMaterialFlag)) {
            // A blank flag leaves out the MissingMaterialFlag element entirely rather than writing
            // it empty.
            createElement(document, materialCatalogElement, "MissingMaterialFlag", "归档材料容缺归档标记", missingMaterialFlag);
        }

        // 递归处理子节点
        List<MaterialCatalog> children = materialCatalog.getChildren();
        // Each child is appended inside its parent's MaterialCatalog element, so the XML nesting
        // mirrors the catalog tree to any depth.
        if (CollectionUtils.isNotEmpty(children)) {
            for (MaterialCatalog child : children) {
                addMaterialCatalog(document, materialCatalogElement, child);
            }
        }
    }

    /**
     * 向XML文档中添加归档材料目录信息
     *
     * @param document           XML文档对象
     * @param parent             父元素
     * @param name               归档材料目录名称
     * @param auxiliaries        辅助信息列表
     * @param missingMaterialFlag 材料容缺归档标记
     */
    private static void addMaterialCatalog(Document document, Element parent, String name,
                                           List<String> auxiliaries, String missingMaterialFlag) {
        // Writes the same MaterialCatalog layout as the recursive overload from separate
        // arguments, but never adds child catalogs.
        Element materialCatalog = document.createElement("MaterialCatalog");
        materialCatalog.setAttribute(TITLE, "归档材料目录");
        parent.appendChild(materialCatalog);

        createElement(document, materialCatalog, "MaterialCatalogName", "归档材料目录名称", name);
        if (auxiliaries != null) {
            for (String auxiliary : auxiliaries) {
                createElement(document, materialCatalog, "Auxiliary", "归档配置辅助信息", auxiliary);
            }
        }
        if (StringUtils.isNotBlank(missingMaterialFlag)) {
            createElement(document, materialCatalog, "MissingMaterialFlag", "归档材料容缺归档标记", missingMaterialFlag);
        }
    }

    /**
     * 添加文件目录
     */
    private static void addFileDirectory(Document document, Element parent, List<ArchiveFile> archiveFiles) {
        for (ArchiveFile archiveFile : archiveFiles) {
            String fileDirectoryName = archiveFile.getFileDirectoryName();
            // The name is split on either "/" or "\", e.g. "材料/附件" gives ["材料","附件"]. A leading
            // separator yields an empty first segment, which becomes a directory with empty name
            // text.
            String[] parts = fileDirectoryName.split("[/\\\\]");

            Element current = parent; // 初始化为父节点
            for (String part : parts) {
                // Each segment descends one level, creating the directory or reusing an existing
                // one. A later file under "材料/照片" therefore shares the "材料" node with "材料/附件".
                current = createOrGetDirectory(document, current, part);
            }

            List<ArchiveFileDetail> archiveFileInfos = archiveFile.getArchiveFileInfos();
            for (ArchiveFileDetail fileInfo : archiveFileInfos) {
                // File information elements are appended under the deepest directory reached for
                // this ArchiveFile.
                createFileInformationElement(document, current, fileInfo);
            }
        }
    }

    /**
     * 创建或获取文件目录
     */
    private static Element createOrGetDirectory(Document doc, Element parent, String directoryName) {
        // Reusing an existing sibling with the same name is what merges paths with common prefixes
        // into one tree instead of duplicating directories.
        Element existingDirectory = findExistingDirectory(parent, directoryName);
        if (existingDirectory != null) {
            return existingDirectory;
        }

        Element directoryElement = doc.createElement("FileDirectory");
        directoryElement.setAttribute(TITLE, "归档文件目录");
        parent.appendChild(directoryElement);

        Element directoryNameElement = doc.createElement("FileDirectoryName");
        directoryNameElement.setAttribute(TITLE, "文件目录名称");
        directoryNameElement.setTextContent(directoryName);
        directoryElement.appendChild(directoryNameElement);

        return directoryElement;
    }

    /**
     * 查找父元素下直接包含的同名文件目录
     */
    private static Element findExistingDirectory(Element parent, String directoryName) {
        // getElementsByTagName returns every FileDirectory descendant in document order, so the
        // parent check below keeps only direct children. The scan covers the whole subtree on each
        // lookup.
        NodeList children = parent.getElementsByTagName("FileDirectory");
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node instanceof Element && node.getParentNode() == parent) {
                Element child = (Element) node;
                // The first FileDirectoryName in document order is the directory's own name
                // element, because createOrGetDirectory appends it before any nested directory.
                NodeList nameList = child.getElementsByTagName("FileDirectoryName");
                if (nameList.getLength() > 0) {
                    Node nameNode = nameList.item(0);
                    // Matching is exact and case-sensitive, so names differing only in case or
                    // surrounding spaces produce separate directories.
                    if (nameNode.getTextContent().equals(directoryName)) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 创建文件信息元素
     */
    private static void createFileInformationElement(Document document, Element parentElement, ArchiveFileDetail fileDetail) {
        // The file name and creation time are written exactly as supplied, while format, size and
        // storage path carry whatever handleFile set on this detail.
        Element archiveFileInformation = document.createElement("ArchiveFileInformation");
        archiveFileInformation.setAttribute(TITLE, "归档文件信息");
        parentElement.appendChild(archiveFileInformation);

        createElement(document, archiveFileInformation, "ComputerFileName", "计算机文件名", fileDetail.getComputerFileName());
        createElement(document, archiveFileInformation, "FormatInformation", "格式信息", fileDetail.getFormatInformation());
        createElement(document, archiveFileInformation, "ComputerFileSize", "计算机文件大小", fileDetail.getComputerFileSize());
        createElement(document, archiveFileInformation, "ComputerFileCreationTime", "计算机文件形成时间", fileDetail.getComputerFileCreationTime());
        createElement(document, archiveFileInformation, "ComputerFileStoragePath", "计算机文件存储路径", fileDetail.getComputerFileStoragePath());
    }


}
