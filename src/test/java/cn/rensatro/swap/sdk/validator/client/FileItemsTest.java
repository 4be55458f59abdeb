/*
 * Runs the seven file check items against packages built in a temporary folder, with metadata
 * either in 元数据描述信息.xml or read from archive.xml through MAPPING. Each test builds a package with
 * pkg and runs SCHEME, or a narrower scheme, through ValidatorTestSupport.report. It then finds
 * each item's ResultInfoDTO by code and asserts its success flag or its exact messages. The
 * boolean parameter decides both how pkg writes metadata and whether MAPPING is passed, so the two
 * must stay in step. The spec files for topSpecFile go in the parent folder of pkg, not inside it.
 */
package cn.rensatro.swap.sdk.validator.client;

import cn.rensatro.swap.sdk.validator.common.dto.OneCheckArchiveReportDTO;
import cn.rensatro.swap.sdk.validator.common.dto.ResultInfoDTO;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 文件类检测项（electric、redundant、fileType、longtermusage、totalBytes、fileDetection、topSpecFile）在元数据描述信息.xml 与映射两种模式下的结果。
 */
class FileItemsTest {

    /**
     * Fixed to GMT+08:00 so the date does not depend on the zone of the machine running the test.
     * It is the default creation date for metadata entries, and the passing test relies on it for
     * the createData check.
     */
    private static final String TODAY = LocalDate.now(ZoneId.of("GMT+08:00")).toString();

    /**
     * Turns on every file item. fileType and longtermusage allow only pdf and ofd, and totalBytes
     * compares against metadata field total_bytes. fileDetection takes the policy name from field
     * policy; P1 has category 正文 with 合同 marked allowNull false and 附录 left open. topSpecFile
     * turns on the readmeFile and dirFile switches.
     */
    private static final String SCHEME = scheme(
            item("electric", "real", "<property checkType=\"name\" state=\"true\"/><property checkType=\"size\" state=\"true\"/>"
                    + "<property checkType=\"format\" state=\"true\"/><property checkType=\"createData\" state=\"true\"/>"),
            item("redundant", "safe"),
            item("fileType", "available", "<fileType format=\"pdf,ofd\"/>"),
            item("longtermusage", "available", "<fileType format=\"pdf,ofd\"/>"),
            item("totalBytes", "complete", "<property code=\"metadataNumField\" value=\"total_bytes\" state=\"true\"/>"),
            "<item code=\"fileDetection\" state=\"true\" nature=\"real\" checkParam=\"policy\"><filePolicy name=\"P1\" versionNo=\"1\">"
                    + "<categoryProperty seq=\"1\" categoryName=\"正文\"><policyProperty fileName=\"合同\" allowNull=\"false\"/><policyProperty fileName=\"附录\"/></categoryProperty></filePolicy></item>",
            item("topSpecFile", "real", "<property switchName=\"readmeFile\" state=\"true\"/><property switchName=\"dirFile\" state=\"true\"/>"));

    /**
     * The XPaths must match the tags pkg writes into archive.xml: the base fields under /root, and
     * one <f> per file with name, format, size and date children.
     */
    private static final String MAPPING = mapping(
            block("baseAttr", "archive.xml", attr("title", "题名", "archive.xml", "/root/title"),
                    attr("total_bytes", "原文大小", "archive.xml", "/root/bytes"), attr("policy", "文件策略", "archive.xml", "/root/policy")),
            block("fileAttr", "archive.xml", fileAttr("name", "archive.xml", "/root/f/name"), fileAttr("format", "archive.xml", "/root/f/format"),
                    fileAttr("size", "archive.xml", "/root/f/size"), fileAttr("creation_date", "archive.xml", "/root/f/date")));

    /**
     * JUnit gives each test a new folder, so case names only need to be unique within one test.
     */
    @TempDir
    File dir;

    /** 写检测包 dir/case/pkg（元数据中原文大小为 5）：files 为 {路径, 内容}；docs 为元数据中的文件 {名称, 格式, 大小[, 创建时间]}；mapping 为真时元数据写在 archive.xml */
    private File pkg(String caseName, boolean mapping, String[][] files, String[][] docs) {
        // The package sits at dir/caseName/pkg, so each case has its own parent folder where the
        // spec files can be placed beside the package.
        File pkg = new File(dir, caseName + "/pkg");
        for (String[] f : files) {
            write(pkg, f[0], f[1]);
        }
        StringBuilder meta = new StringBuilder();
        for (String[] d : docs) {
            // A fourth element overrides the creation date. Otherwise it is today at 08:00:00,
            // which matches the date a file written during the test is given.
            String date = d.length > 3 ? d[3] : TODAY + " 08:00:00";
            // For example, {"合同.pdf","pdf","5"} becomes
            // <f><name>合同.pdf</name><format>pdf</format><size>5</size><date>…</date></f> in
            // mapping mode. Otherwise it becomes a file element with those attributes and
            // url="正文/合同.pdf".
            meta.append(mapping ? "<f><name>" + d[0] + "</name><format>" + d[1] + "</format><size>" + d[2] + "</size><date>" + date + "</date></f>"
                    : "<file name=\"" + d[0] + "\" format=\"" + d[1] + "\" size=\"" + d[2] + "\" creation_date=\"" + date + "\" url=\"正文/" + d[0] + "\"/>");
        }
        if (mapping) {
            // The total size is always 5, which equals the one "hello" file of the passing case.
            // The failing case stores 3+1 bytes, so totalBytes sees a mismatch there.
            write(pkg, "archive.xml", "<root><title>合同档案</title><bytes>5</bytes><policy>P1</policy>" + meta + "</root>");
        } else {
            write(pkg, META, record(prop("title", "题名", "合同档案"), prop("total_bytes", "原文大小", "5"), prop("policy", "文件策略", "P1"), meta.toString()));
        }
        return pkg;
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void packageMatchingItsMetadataPassesEveryFileItem(boolean mapping) {
        // One 5-byte file under 正文, with a metadata entry of size 5, matches the total of 5.
        File pkg = pkg("ok", mapping, new String[][]{{"正文/合同.pdf", "hello"}}, new String[][]{{"合同.pdf", "pdf", "5"}});
        // These go beside pkg, not inside it; topSpecFile expects them there, and the failing test
        // leaves them out.
        write(pkg.getParentFile(), "说明文件.xml", "<a/>");
        write(pkg.getParentFile(), "目录文件.xml", "<a/>");
        OneCheckArchiveReportDTO report = report(pkg, SCHEME, mapping ? MAPPING : null);
        // The assertion message carries the code and its errors, so a failure shows which item
        // broke.
        for (String code : new String[]{"electric", "redundant", "fileType", "longtermusage", "totalBytes", "fileDetection", "topSpecFile"}) {
            ResultInfoDTO r = result(report, code);
            assertTrue(r.getSuccess(), code + " " + r.getErrorMessageList());
        }
        assertTrue(report.getSuccess());
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void faultyPackageFailsEachFileItemWithItsMessage(boolean mapping) {
        // 附件.doc holds 3 bytes but its metadata says 4. 缺失.pdf is listed but never written,
        // 其他/多余.txt is written but not listed, and doc is outside pdf,ofd.
        File pkg = pkg("bad", mapping,
                new String[][]{{"正文/附件.doc", "abc"}, {"其他/多余.txt", "x"}},
                new String[][]{{"附件.doc", "doc", "4"}, {"缺失.pdf", "pdf", "1"}});
        OneCheckArchiveReportDTO report = report(pkg, SCHEME, mapping ? MAPPING : null);

        // The size mismatch comes before the missing file, following the order of the metadata
        // entries.
        List<String> electric = result(report, "electric").getErrorMessageList();
        assertEquals(2, electric.size(), electric.toString());
        assertTrue(electric.get(0).contains("[附件.doc]文件大小与原始文件大小不一致"), electric.toString());
        assertTrue(electric.get(1).contains("[缺失.pdf]在数据包中未找到"), electric.toString());
        // Only the unlisted file counts as redundant; 缺失.pdf is not reported here.
        List<String> redundant = result(report, "redundant").getErrorMessageList();
        assertEquals(1, redundant.size(), redundant.toString());
        assertTrue(redundant.get(0).contains("《【多余.txt】》为多余文件"), redundant.toString());
        // Both format items report the same doc file with one message each.
        for (String code : new String[]{"fileType", "longtermusage"}) {
            List<String> msgs = result(report, code).getErrorMessageList();
            assertEquals(1, msgs.size(), code + msgs);
            assertTrue(msgs.get(0).contains("[附件.doc]格式为：doc"), code + msgs);
        }
        // The files on disk add up to 3 + 1 = 4 bytes, against 5 in the metadata.
        List<String> bytes = result(report, "totalBytes").getErrorMessageList();
        assertEquals(1, bytes.size(), bytes.toString());
        assertTrue(bytes.get(0).contains("与条目信息并不匹配"), bytes.toString());
        // One message is for folder 其他, which has no category in P1. The other is for 合同, which is
        // required; 附录 may be absent and is not reported.
        List<String> detection = result(report, "fileDetection").getErrorMessageList();
        assertEquals(2, detection.size(), detection.toString());
        assertTrue(detection.toString().contains("检测文件目录名为：其他"), detection.toString());
        assertTrue(detection.toString().contains("策略文件资料在对应数据包目录中未找到: [合同]"), detection.toString());
        // Both switches report their missing file, readme first, then directory.
        assertEquals(List.of("说明文件不存在", "目录文件不存在"), result(report, "topSpecFile").getErrorMessageList());
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void spacedOrUpperCaseFormatsShortDatesAndUnsetSwitchesAreCheckedThrough(boolean mapping) {
        // A narrower scheme: electric checks only createData, and the format lists have a space
        // after the comma. totalBytes has no field property, and policy P2 has no categories.
        String scheme = scheme(item("electric", "real", "<property checkType=\"createData\" state=\"true\"/>"),
                item("fileType", "available", "<fileType format=\"pdf, ofd\"/>"),
                item("longtermusage", "available", "<fileType format=\"pdf, ofd\"/>"),
                item("totalBytes", "complete"),
                "<item code=\"fileDetection\" state=\"true\" nature=\"real\" checkParam=\"policy\"><filePolicy name=\"P2\" versionNo=\"1\"/></item>");
        // 合同.PDF has an upper-case extension on disk. 附件.ofd carries the short date 2020-1-1, and
        // 缺失.pdf is listed but not written.
        File pkg = pkg("odd", mapping, new String[][]{{"正文/合同.PDF", "hello"}, {"正文/附件.ofd", "abc"}},
                new String[][]{{"附件.ofd", "ofd", "3", "2020-1-1"}, {"合同.PDF", "pdf", "5"}, {"缺失.pdf", "pdf", "1"}});
        OneCheckArchiveReportDTO report = report(pkg, scheme, mapping ? MAPPING : null);
        // These three must pass even with the spaced format list and the upper-case extension.
        for (String code : new String[]{"fileType", "longtermusage", "totalBytes"}) {
            assertTrue(result(report, code).getSuccess(), code + " " + result(report, code).getErrorMessageList());
        }
        // Only 附件.ofd is expected to be flagged, because its 2020-1-1 date differs from the file's
        // creation today; 合同.PDF keeps today's default date.
        List<String> electric = result(report, "electric").getErrorMessageList();
        assertEquals(2, electric.size(), electric.toString());
        assertTrue(electric.get(0).contains("[附件.ofd]文件创建时间与原始文件创建时间不一致"), electric.toString());
        assertTrue(electric.get(1).contains("[缺失.pdf]在数据包中未找到"), electric.toString());
        // 元数据所选策略不在配置中：没有可对照的分类，目录均报出
        assertEquals(List.of("检测文件目录名为：正文,文件策略中分类名称未找到,检测不通过。"), result(report, "fileDetection").getErrorMessageList());
    }

    @Test
    void electricFindsTheFilesInAPackageHoldingOneFolder() {
        // The package holds a single folder 正文, which contains both the file and archive.xml.
        File pkg = new File(dir, "one/pkg");
        write(pkg, "正文/合同.pdf", "hello");
        write(pkg, "正文/archive.xml", "<root><title>合同档案</title><f><name>合同.pdf</name><format>pdf</format><size>5</size></f></root>");
        // The mapping is redirected to 正文/archive.xml, and electric is expected to find 合同.pdf of
        // size 5 there.
        ResultInfoDTO electric = check(pkg, "electric", scheme(item("electric", "real", "<property checkType=\"size\" state=\"true\"/>")),
                MAPPING.replace("archive.xml", "正文/archive.xml"));
        assertTrue(electric.getSuccess(), electric.getErrorMessageList().toString());
    }

    @Test
    void packageWithoutMetadataFileFailsTheFileItems() {
        // No metadata file and no mapping at all.
        File pkg = new File(dir, "nometa/pkg");
        write(pkg, "正文/附件.doc", "abc");
        OneCheckArchiveReportDTO report = report(pkg, SCHEME, null);
        // The format items still report the doc file on disk even though no metadata exists.
        for (String code : new String[]{"fileType", "longtermusage"}) {
            List<String> msgs = result(report, code).getErrorMessageList();
            assertEquals(1, msgs.size(), code + msgs);
            assertTrue(msgs.get(0).contains("[附件.doc]格式为：doc"), code + msgs);
        }
        // electric cannot compare without metadata and reports one message that reading it failed.
        List<String> electric = result(report, "electric").getErrorMessageList();
        assertEquals(1, electric.size(), electric.toString());
        assertTrue(electric.get(0).contains("获取元数据信息失败"), electric.toString());
    }
}
