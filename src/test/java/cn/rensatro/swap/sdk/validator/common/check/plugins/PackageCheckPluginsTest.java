/*
 * Tests two package-level checks on the four-file package that pkg() builds. packetContent counts
 * the package's files and leaves its result in the static ThreadTask.fileCountMap rather than in
 * the report, so the first test compares the map against a snapshot taken beforehand. consistence
 * compares the digest of a source package with the checksum held in FileHolderContext. The second
 * test calls ConsistenceCheckPlugin directly with a context built by hand, then changes the zip so
 * the digests no longer match.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import cn.rensatro.swap.sdk.response.ValidatorInfo;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.checkasync.ThreadTask;
import cn.rensatro.swap.sdk.validator.common.dto.OneCheckArchiveReportDTO;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckFailInfo;
import cn.rensatro.swap.sdk.validator.common.pojo.ItemCheckResult;
import cn.rensatro.swap.sdk.validator.common.utils.ArchivalId2Path;
import cn.hutool.core.io.FileUtil;
import cn.hutool.crypto.digest.DigestUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 信息包内容数据完整性（文件数）与信息包一致性（校验和）
 */
class PackageCheckPluginsTest {

    @TempDir
    File tmp;

    /**
     * Writes the metadata file plus three attachments, two of them in a subfolder. Each test calls
     * this once, inside its own tmp.
     */
    private File pkg() {
        File pkg = new File(tmp, "pkg");
        write(pkg, META, record(prop("title", "题名", "信息包")));
        write(pkg, "a.txt", "甲");
        write(pkg, "材料/b.pdf", "乙");
        write(pkg, "材料/c.txt", "丙");
        return pkg;
    }

    @Test
    void packetContentCountsFilesLeavingOutUncheckedFormats() {
        // A copy of the shared static map, so that entries left by other tests are not counted
        // here.
        Map<String, ItemCheckResult> before = new HashMap<>(ThreadTask.fileCountMap);
        // unCheckFormat="xml" is spliced into the packetContent item so that files of that format
        // are skipped when counting.
        OneCheckArchiveReportDTO report = report(pkg(), scheme(item("packetContent", "complete").replace("\">", "\" unCheckFormat=\"xml\">"),
                item("consistence", "real")), null);
        // 检测时不带校验和，信息包一致性无从比较、不报错；文件数的结果不进报告，记在 ThreadTask.fileCountMap
        assertEquals(Collections.emptyList(), result(report, "consistence").getErrorMessageList());
        List<ItemCheckResult> counted = ThreadTask.fileCountMap.entrySet().stream().filter(e -> !before.containsKey(e.getKey()))
                .map(Map.Entry::getValue).collect(Collectors.toList());
        // Exactly one new entry means the check stored a single result for this package.
        assertEquals(1, counted.size());
        // The package holds four files, and the count of 3 matches the three attachments, so one
        // file was left out.
        assertEquals(3, counted.get(0).getFileCount());
        assertTrue(counted.get(0).getPass());
    }

    @Test
    void consistenceComparesTheGivenChecksum() throws Exception {
        File pkg = pkg();
        File zip = FileUtil.writeUtf8String("包内容", new File(tmp, "pkg.zip"));
        List<String> paths = Collections.singletonList(pkg.getPath());
        // The context covers only this package directory. The three setters then supply the zip
        // file, the digest method and the expected sha256 value to compare.
        FileHolderContext context = FileHolderContext.create(paths, ArchivalId2Path.create(paths), "R1", new ValidatorInfo());
        context.setSourcePackage(zip.getPath());
        context.setCheckSumMethod("sha256");
        // This is the digest of the zip as written, so the first check must report nothing.
        context.setCheckSum(DigestUtil.sha256Hex(zip));
        Element element = DocumentHelper.parseText(item("consistence", "real")).getRootElement();
        ConsistenceCheckPlugin plugin = new ConsistenceCheckPlugin();

        assertTrue(plugin.check(element, null, "id", context, context.getFileHolderList().get(0)).getInfos().isEmpty());
        // Appending one character changes the digest, so the second call must report tampering.
        FileUtil.appendUtf8String("改", zip);
        List<CheckFailInfo> infos = plugin.check(element, null, "id", context, context.getFileHolderList().get(0)).getInfos();
        assertEquals(Collections.singletonList("一致性校验失败，文件被篡改"),
                infos.stream().map(CheckFailInfo::getMsg).collect(Collectors.toList()));
    }
}
