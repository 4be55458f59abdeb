/*
 * Builds the basic-information XML file from a metadata template, with one child element under the
 * description root for each template item. Items are written in serial-number order. Each value is
 * looked up by fetchValue across the common fields, the processing basic-info map and the request,
 * then turned to text by formatValue. A required item with a blank value, or any exception, makes
 * the method return false; otherwise the document is written indented to filePath and true is
 * returned.
 */
package cn.rensatro.swap.sdk.utils;

import cn.rensatro.swap.sdk.command.CollectArchivingParam;
import cn.rensatro.swap.sdk.constant.CommonConstant;
import cn.rensatro.swap.sdk.response.BaseInfoXmlData;
import cn.rensatro.swap.sdk.response.CommonFiledData;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 办件基本信息XML文件生成器：按元数据模版逐项取值，写成 description 根节点下带 title 属性的元素
 */
public class BaseInfoXmlGenerator {

    private static final Logger log = LoggerFactory.getLogger(BaseInfoXmlGenerator.class);
    /**
     * Attribute name shared by the root and every item element.
     */
    public static final String TITLE = "title";

    /**
     * 生成办件基本信息XML文件
     *
     * @param filePath        XML文件路径
     * @param param           采集归档参数
     * @param baseInfoXmlList 元数据模版（办件基本信息项）
     * @param commonFiledData 赋码及配置公共字段
     * @return 是否生成成功；必选项无值时失败
     */
    public static boolean generateBaseInfoXml(String filePath, CollectArchivingParam param,
                                              List<BaseInfoXmlData> baseInfoXmlList, CommonFiledData commonFiledData) {
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            Document document = documentBuilder.newDocument();
            Element root = document.createElement("description");
            root.setAttribute(TITLE, "办件基本信息");
            document.appendChild(root);

            // 按序号排列，序号为空或非数字时取默认序号
            int defaultSerialNo = Integer.parseInt(CommonConstant.DEFAULT_SERIAL_NO);
            // Stream sorting of a list is stable, so items with equal serial numbers, or several
            // defaulted ones, keep their template order; "12" sorts after "2" because the values
            // compare as ints.
            List<BaseInfoXmlData> sortedList = baseInfoXmlList.stream()
                    .sorted(Comparator.comparingInt(e -> NumberUtils.toInt(e.getSerialNo(), defaultSerialNo)))
                    .collect(Collectors.toList());
            for (BaseInfoXmlData baseInfo : sortedList) {
                // A null value stays null through formatValue, so the required check below sees it
                // as blank.
                String value = formatValue(fetchValue(baseInfo.getEnglishName(), param, commonFiledData));
                // A whitespace-only value also counts as missing; returning here drops the
                // in-memory document before anything is written.
                if (StringUtils.equals(baseInfo.getNecessity(), CommonConstant.NECESSITY_REQUIRED) && StringUtils.isBlank(value)) {
                    log.error("办件基本信息必选项：{}({})无值", baseInfo.getChineseName(), baseInfo.getEnglishName());
                    return false;
                }
                // An English name that is not a legal XML name makes createElement throw, and the
                // catch turns that into false; a null value leaves the element empty.
                Element element = document.createElement(baseInfo.getEnglishName());
                element.setAttribute(TITLE, baseInfo.getChineseName());
                element.setTextContent(value);
                root.appendChild(element);
            }

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Output property recognised by the JDK's built-in transformer that sets a two-space
            // indent.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            // The parent directory of filePath must already exist, or the transform throws and the
            // method returns false.
            transformer.transform(new DOMSource(document), new StreamResult(new File(filePath)));

            log.info("办件编码-{}，办件基本信息XML文件已生成! 保存路径: {}",
                    param.getProcessingBasicInfo().get(CommonConstant.PROJECT_ID), filePath);
        } catch (Exception e) {
            log.error("办件基本信息XML文件生成失败! 保存路径: {}", filePath, e);
            return false;
        }
        return true;
    }

    /**
     * 取值顺序：赋码及配置公共字段、办件基础信息、采集归档参数；单位名称取实施主体名称
     */
    private static Object fetchValue(String englishName, CollectArchivingParam param, CommonFiledData commonFiledData) {
        // Lower-casing the first letter lets "ProjectId" and "projectId" resolve to the same
        // lookup key, "projectId".
        String field = StrUtil.lowerFirst(englishName);
        // The unit name always comes from the department name, even when that is null; no other
        // source is tried.
        if (Objects.equals(field, CommonConstant.UNIT_NAME)) {
            return commonFiledData.getDepartmentName();
        }
        Object value = ReflectUtil.reflectValue(field, commonFiledData);
        if (Objects.isNull(value)) {
            // The map is looked up by the lower-first name only, so a key stored as "ProjectId" is
            // not found.
            value = param.getProcessingBasicInfo().get(field);
        }
        if (Objects.isNull(value)) {
            // The request object is the last source tried; a null result here leaves the item
            // without a value.
            value = ReflectUtil.reflectValue(field, param);
        }
        return value;
    }

    /**
     * 日期格式化为 yyyy-MM-dd HH:mm:ss，字符串原样输出，其余（数字、列表、对象）输出JSON文本
     */
    private static String formatValue(Object value) {
        if (Objects.isNull(value)) {
            return null;
        }
        if (value instanceof Date) {
            return DateUtil.formatDateTime((Date) value);
        }
        // Covers String and other CharSequence types such as StringBuilder.
        if (value instanceof CharSequence) {
            return value.toString();
        }
        // For example, 5 becomes "5", true becomes "true", and a list of "a" becomes ["a"].
        return JSON.toJSONString(value);
    }
}
