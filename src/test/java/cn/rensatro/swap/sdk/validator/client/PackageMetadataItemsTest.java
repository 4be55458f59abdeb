/*
 * Runs process, entryFile and originalCounterpartsMetadata, plus five items expected to pass, in
 * both metadata modes. run writes 正文.pdf, a process node with a chosen operator, and metadata that
 * names the entry file in field entry. entryFile and originalCounterpartsMetadata both read that
 * field.
 */
package cn.rensatro.swap.sdk.validator.client;

import cn.rensatro.swap.sdk.validator.common.dto.OneCheckArchiveReportDTO;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * process、entryFile、originalCounterpartsMetadata，以及总是通过的 readable、progress、relation、safe、archiveFilesConfig，两种元数据模式。
 */
class PackageMetadataItemsTest {

    /**
     * Expected to succeed whatever the package holds; both tests only check their success flag.
     */
    private static final String[] ALWAYS_PASS = {"readable", "progress", "relation", "safe", "archiveFilesConfig"};

    private static final String SCHEME = scheme(item("process", "complete"), item("entryFile", "real", "<property field=\"entry\"/>"),
            "<item code=\"originalCounterpartsMetadata\" state=\"true\" nature=\"real\" metadataCode=\"entry\"/>",
            item("readable", "available"), item("progress", "complete"), item("relation", "custom"), item("safe", "safe"),
            item("archiveFilesConfig", "custom"));

    @TempDir
    File dir;

    private OneCheckArchiveReportDTO run(String name, boolean mapped, String entry, String operator) {
        // The mode is added to the folder name, so both modes in one test write to separate
        // folders.
        File pkg = new File(dir, name + mapped);
        // This is the only content file in the package, and its bytes start with a PDF header.
        write(pkg, "正文.pdf", "%PDF-1.4");
        // The node is passed to pack as extra, which mapped mode ignores, so only 元数据描述信息.xml
        // carries it.
        String node = "<process><node name=\"收文\" operator=\"" + operator + "\" operate_date=\"2020-01-01\"><unit>办公室</unit></node></process>";
        return report(pkg, SCHEME, pack(pkg, mapped, node, "title", "题名", "通知", "entry", "入口文件", entry));
    }

    @Test
    void passesAPackageWhoseFilesAndProcessAreComplete() {
        for (boolean mapped : new boolean[]{false, true}) {
            OneCheckArchiveReportDTO report = run("ok", mapped, "正文.pdf", "张三");
            for (String code : new String[]{"process", "entryFile", "originalCounterpartsMetadata"}) {
                assertTrue(result(report, code).getSuccess(), code + " " + result(report, code).getErrorMessageList());
            }
            for (String code : ALWAYS_PASS) {
                assertTrue(result(report, code).getSuccess(), code);
            }
        }
    }

    @Test
    void reportsAMissingEntryFileAndAnIncompleteProcess() {
        for (boolean mapped : new boolean[]{false, true}) {
            // 附件.pdf is not in the package, and the empty operator leaves the process node
            // incomplete.
            OneCheckArchiveReportDTO report = run("bad", mapped, "附件.pdf", "");
            assertEquals("[《通知》中未找到附件.pdf]", result(report, "entryFile").getErrorMessageList().toString());
            assertEquals("[没有对应的原文附件 附件.pdf,请及时进行调整]", result(report, "originalCounterpartsMetadata").getErrorMessageList().toString());
            // 过程节点只在元数据描述信息.xml 中，映射模式下没有可查的节点
            assertEquals(mapped ? "[]" : "[《通知》的过程信息填写不完整，请再次检查！]", result(report, "process").getErrorMessageList().toString());
        }
    }
}
