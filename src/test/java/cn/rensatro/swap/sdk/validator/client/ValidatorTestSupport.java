/*
 * Shared test helpers: string builders for scheme XML, mapping XML and 元数据描述信息.xml; file writers;
 * and a path from package folders through Validator.getInstance().startValidator to a report and
 * then one item's result. The builders only join strings and escape nothing, so values holding
 * quotes, < or & must come already escaped, as with &gt; in MetadataItemsTest. The usual order is
 * to write files (write or pack), build the scheme and an optional mapping, call report or check,
 * then result by item code.
 */
package cn.rensatro.swap.sdk.validator.client;

import cn.rensatro.swap.sdk.response.BusinessProcessResult;
import cn.rensatro.swap.sdk.response.ValidatorInfo;
import cn.rensatro.swap.sdk.validator.common.check.constant.CheckItem;
import cn.rensatro.swap.sdk.validator.common.dto.OneCheckArchiveReportDTO;
import cn.rensatro.swap.sdk.validator.common.dto.ResultInfoDTO;
import cn.hutool.core.io.FileUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * 测试公用：在目录中写检测包（元数据描述信息.xml 或映射所读的 XML 与文件），拼检测方案，跑 Validator.startValidator 取报告。
 */
public final class ValidatorTestSupport {

    /**
     * The metadata file read when no mapping XML is given.
     */
    public static final String META = "元数据描述信息.xml";

    private ValidatorTestSupport() {
    }

    /** 以 UTF-8 写 dir/name（上级目录自动建），返回该文件 */
    public static File write(File dir, String name, String text) {
        return FileUtil.writeUtf8String(text, new File(dir, name));
    }

    /**
     * Writes raw bytes, for content that is not UTF-8 text.
     */
    public static File write(File dir, String name, byte[] data) {
        return FileUtil.writeBytes(data, new File(dir, name));
    }

    /** 元数据描述信息.xml 的 property 节点 */
    public static String prop(String name, String title, String value) {
        // The value is inserted as is, so it may itself be markup.
        return "<property name=\"" + name + "\" title=\"" + title + "\">" + value + "</property>";
    }

    /** 元数据描述信息.xml 全文：record 根节点下依次放 parts（property、file 等节点） */
    public static String record(String... parts) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><record>" + String.join("", parts) + "</record>";
    }

    /** 检测方案中的一项：&lt;item code state="true" nature&gt;body&lt;/item&gt; */
    public static String item(String code, String nature, String... body) {
        // name repeats code, and state is always true, so every item built here is switched on.
        return "<item code=\"" + code + "\" name=\"" + code + "\" state=\"true\" nature=\"" + nature + "\">"
                + String.join("", body) + "</item>";
    }

    /** 检测方案全文 */
    public static String scheme(String... items) {
        return "<scheme>" + String.join("", items) + "</scheme>";
    }

    /** 映射全文：mapping 根节点下放 block */
    public static String mapping(String... blocks) {
        // The scheme name, code and version are fixed, since the tests never vary them.
        return "<mapping metadata_scheme_name=\"t\" metadata_scheme_code=\"t\" version_no=\"1\">"
                + String.join("", blocks) + "</mapping>";
    }

    /** 映射块：name 为 baseAttr / fileAttr，fileName 为所读 XML 文件名（多个以 ## 连接） */
    public static String block(String name, String fileName, String... entries) {
        return "<block name=\"" + name + "\" fileName=\"" + fileName + "\">" + String.join("", entries) + "</block>";
    }

    /** baseAttr 块中的一个元数据项：编码、中文名、所在文件、XPath */
    public static String attr(String code, String name, String belong, String xpath) {
        return "<property code=\"" + code + "\" name=\"" + name + "\" belong=\"" + belong + "\" xpath=\"" + xpath + "\"/>";
    }

    /** fileAttr 块中的一个文件属性：属性名（name、format、size、checksum、creation_date）、所在文件、XPath */
    public static String fileAttr(String attrName, String belong, String xpath) {
        return "<file attrName=\"" + attrName + "\" belong=\"" + belong + "\" xpath=\"" + xpath + "\"/>";
    }

    /**
     * 写一个只含元数据的检测包，triples 依次为 编码、中文名、值。mapped 为 false 时写元数据描述信息.xml（extra 追加在 record 下），
     * 返回 null；为 true 时写 基本信息.xml（&lt;r&gt;&lt;编码&gt;值&lt;/编码&gt;&lt;/r&gt;），返回对应的映射 XML。值为 null 的项不写入包，
     * 映射中仍有该项（XPath 取不到值）。
     */
    public static String pack(File dir, boolean mapped, String extra, String... triples) {
        StringBuilder props = new StringBuilder();
        StringBuilder nodes = new StringBuilder();
        StringBuilder attrs = new StringBuilder();
        // Walks the triples three at a time; a length that is not a multiple of 3 throws
        // ArrayIndexOutOfBoundsException. For example, ("title","题名","通知") gives prop title with
        // 通知, the node <title>通知</title>, and a mapping attr with XPath /r/title.
        for (int i = 0; i < triples.length; i += 3) {
            // Added before the null check, so an unset field still has a mapping entry whose XPath
            // finds nothing.
            attrs.append(attr(triples[i], triples[i + 1], "基本信息.xml", "/r/" + triples[i]));
            if (triples[i + 2] == null) {
                continue;
            }
            // Both forms are built for each value, but only one is written below.
            props.append(prop(triples[i], triples[i + 1], triples[i + 2]));
            nodes.append('<').append(triples[i]).append('>').append(triples[i + 2]).append("</").append(triples[i]).append('>');
        }
        // extra is used only on this path; in mapped mode it is dropped.
        if (!mapped) {
            write(dir, META, record(props.toString(), extra == null ? "" : extra));
            return null;
        }
        // The root <r> matches the /r/ prefix of the XPaths built above.
        write(dir, "基本信息.xml", "<r>" + nodes + "</r>");
        return mapping(block("baseAttr", "基本信息.xml", attrs.toString()));
    }

    /** 对若干检测包目录跑检测；mappingXml 为 null 时走元数据描述信息.xml 模式；recordNum 为全宗号，可为 null */
    public static BusinessProcessResult validate(List<File> packages, String checkXml, String mappingXml, String recordNum) {
        ValidatorInfo info = new ValidatorInfo();
        info.setCheckXml(checkXml);
        info.setMappingXml(mappingXml);
        // Absolute paths are passed so the result does not depend on the working directory.
        List<String> paths = packages.stream().map(File::getAbsolutePath).collect(Collectors.toList());
        return Validator.getInstance().startValidator(paths, info, "tester", "test", recordNum);
    }

    public static BusinessProcessResult validate(List<File> packages, String checkXml, String mappingXml) {
        return validate(packages, checkXml, mappingXml, null);
    }

    /** 对若干检测包跑检测，返回报告（只含第一个包的结果，报告不可为空） */
    public static OneCheckArchiveReportDTO report(List<File> packages, String checkXml, String mappingXml, String recordNum) {
        BusinessProcessResult result = validate(packages, checkXml, mappingXml, recordNum);
        // A null data field fails the test with the result's message, before the cast is tried.
        assertNotNull(result.getData(), result.getMessage());
        return (OneCheckArchiveReportDTO) result.getData();
    }

    /** 对一个检测包跑检测，返回报告（报告不可为空） */
    public static OneCheckArchiveReportDTO report(File pkg, String checkXml, String mappingXml) {
        return report(Collections.singletonList(pkg), checkXml, mappingXml, null);
    }

    /** 报告中某检测项编码的结果；不在报告中则断言失败 */
    public static ResultInfoDTO result(OneCheckArchiveReportDTO report, String code) {
        // Results hold the item's display name, not its code, so the code is turned into a name
        // through CheckItem first.
        String name = CheckItem.getCheckItem(code).getName();
        // Searches the five category lists in this order and takes the first result whose name
        // matches.
        ResultInfoDTO found = Stream.of(report.getAuthenticityList(), report.getCompletenessList(), report.getAvailabilityList(),
                        report.getSafetyList(), report.getCustomList())
                .flatMap(List::stream).filter(r -> name.equals(r.getCheckItem())).findFirst().orElse(null);
        assertNotNull(found, "报告中无检测项 " + code);
        return found;
    }

    /** 跑一个检测包并取某检测项的结果 */
    public static ResultInfoDTO check(File pkg, String code, String checkXml, String mappingXml) {
        return result(report(pkg, checkXml, mappingXml), code);
    }
}
