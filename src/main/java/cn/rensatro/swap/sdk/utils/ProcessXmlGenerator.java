/*
 * Turns an archiving parameter's list of handling steps into an XML file. buildProcessInfo wraps
 * the list in a HandlingProcessInfo, then generateProcessXml builds a DOM whose root description
 * element holds one Process element per step and writes it, indented, to the given path. Any
 * failure while building or writing is logged and reported as false.
 */
package cn.rensatro.swap.sdk.utils;

import cn.rensatro.swap.sdk.command.CollectArchivingParam;
import cn.rensatro.swap.sdk.command.HandlingProcessInfo;
import cn.rensatro.swap.sdk.command.Process;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProcessXmlGenerator {

    private static final Logger log = LoggerFactory.getLogger(ProcessXmlGenerator.class);

    /**
     * 获取办理流程信息实例
     */
    public static HandlingProcessInfo buildProcessInfo(CollectArchivingParam param) {
        HandlingProcessInfo handlingProcessInfo = new HandlingProcessInfo();
        // Only the process list is taken from the parameter. A null list is not rejected here, but
        // it makes generateProcessXml fail and return false.
        handlingProcessInfo.setProcess(param.getProcessList());
        return handlingProcessInfo;
    }

    /**
     * 生成办理流程信息XML文件
     */
    public static Boolean generateProcessXml(String filePath, HandlingProcessInfo handlingProcessInfo) {
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.newDocument();

            // 创建根节点
            Element root = document.createElement("description");
            root.setAttribute("title", "办理流程信息");
            document.appendChild(root);

            // 添加办理流程节点
            for (Process process : handlingProcessInfo.getProcess()) {
                addProcess(document, root, process.getNodeName(),
                        process.getDepartmentName(), process.getDepartmentCode(),
                        process.getAuthor(), process.getType(), process.getBody(),
                        process.getModified());
            }

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Sets two spaces per nesting level through the Apache-namespaced indent-amount
            // property, while INDENT switches indentation on.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

            DOMSource domSource = new DOMSource(document);
            // StreamResult writes straight to the file, replacing its content; a missing parent
            // directory makes transform throw, and the method returns false.
            StreamResult streamResult = new StreamResult(new File(filePath));

            transformer.transform(domSource, streamResult);

            log.info("归档配置信息XML文件已生成! 保存路径: {}", filePath);
        } catch (Exception e) {
            log.error("归档配置信息XML文件生成失败! 保存路径: {}", filePath, e);
            return false;
        }
        return true;
    }

    /**
     * Each step becomes a Process element titled "办理流程" with NodeName, Department, DepartmentCode,
     * Author, Type, Body and Modified children in that order, appended to parent once all are
     * built.
     */
    private static void addProcess(Document document, Element parent, String nodeName,
                                   String department, String departmentCode, String author, String type,
                                   String body, String modified) {

        Element process = document.createElement("Process");
        process.setAttribute("title", "办理流程");

        // 添加各个流程元素
        createElement(document, process, "NodeName", "环节名称", nodeName);
        createElement(document, process, "Department", "经办部门名称", department);
        createElement(document, process, "DepartmentCode", "经办部门编码", departmentCode);
        createElement(document, process, "Author", "经办人", author);
        createElement(document, process, "Type", "意见类型", type);
        createElement(document, process, "Body", "意见内容", body);
        createElement(document, process, "Modified", "办理时间", modified);

        parent.appendChild(process);
    }

    /**
     * Each child gets a title attribute beside its text. setTextContent with null leaves the
     * element empty rather than failing, so missing values still produce the tag.
     */
    private static void createElement(Document document, Element parent, String tagName,
                                      String title, String textContent) {
        Element element = document.createElement(tagName);
        element.setAttribute("title", title);
        element.setTextContent(textContent);
        parent.appendChild(element);
    }
}
