/*
 * Runs the attachmentFileComplete item on a one-record package whose originals are a two-page PDF,
 * a TIFF of a chosen length and, optionally, a two-page OFD. The helper check builds the package
 * in the temp directory and runs the item through ValidatorTestSupport with SCHEME. Each test then
 * passes the result to assertMessages with the messages it expects.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport;
import cn.rensatro.swap.sdk.validator.common.dto.ResultInfoDTO;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.META;
import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.item;
import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.prop;
import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.record;
import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.scheme;
import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.write;
import static cn.rensatro.swap.sdk.validator.common.check.plugins.ContentTestFiles.assertMessages;
import static cn.rensatro.swap.sdk.validator.common.check.plugins.ContentTestFiles.ofd;
import static cn.rensatro.swap.sdk.validator.common.check.plugins.ContentTestFiles.textPage;
import static cn.rensatro.swap.sdk.validator.common.check.plugins.ContentTestFiles.tiff;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * attachmentFileComplete: the page count of the originals against the metadata's page field, and across formats.
 */
class AttachmentFileValidPluginTest {

    /**
     * Both sub-checks are enabled. sumPageCountCheck reads the metadata count from the field named
     * pages, which is why check can write a pages property.
     */
    static final String SCHEME = scheme(item("attachmentFileComplete", "custom",
            "<property checkType=\"sumPageCountCheck\" state=\"true\" metadataPageField=\"pages\"/>",
            "<property checkType=\"sumDigitalPageCountCheck\" state=\"true\"/>"));

    @TempDir
    File dir;

    /** 两页的 PDF 与 tifPages 页的 TIFF；pages 为元数据页数（null 不写） */
    ResultInfoDTO check(String pages, int tifPages, boolean withOfd) throws Exception {
        File pkg = new File(dir, "att");
        // When pages is null, an empty string takes the place of the property, so the record
        // carries no pages field at all.
        write(pkg, META, record(prop("title", "题名", "att"), pages == null ? "" : prop("pages", "页数", pages)));
        try (PDDocument doc = new PDDocument()) {
            textPage(doc, PDRectangle.A4, "1", 0);
            textPage(doc, PDRectangle.A4, "2", 0);
            doc.save(new File(pkg, "t.pdf"));
        }
        write(pkg, "t.tif", tiff(tifPages));
        if (withOfd) {
            ofd(new File(pkg, "t.ofd"), dir);
        }
        return ValidatorTestSupport.check(pkg, "attachmentFileComplete", SCHEME, null);
    }

    @Test
    void pagesAgreeAcrossFormatsAndMetadata() throws Exception {
        // PDF, TIFF, OFD and metadata all count 2 pages, so no message is expected.
        assertMessages(check("2", 2, true));
        // 数过页的 TIFF 不再被本进程打开着（Linux 的 /proc/self/fd）
        List<Path> open = new ArrayList<>();
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Path.of("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    open.add(Files.readSymbolicLink(fd));
                } catch (IOException gone) {
                    // 列目录时已关掉的描述符
                }
            }
        }
        // toRealPath resolves any symbolic links in the temp path, so it matches the targets that
        // readSymbolicLink returns for the descriptors.
        assertFalse(open.contains(new File(dir, "att/t.tif").toPath().toRealPath()));
    }

    @Test
    void reportsBothMismatches() throws Exception {
        // Metadata and TIFF say 3 while the PDF has 2, so both the metadata comparison and the
        // cross-format comparison fail.
        assertMessages(check("3", 3, false),
                "档案[att]原文页数与档案信息不匹配，需要调整。",
                "档案[att]原文下不同格式的文件页数并不相同，请进行检查。");
    }

    @Test
    void missingMetadataPageCountSkipsOnlyThatCheck() throws Exception {
        // Without the pages field, only the cross-format message remains (2 PDF pages against 3
        // TIFF pages).
        assertMessages(check(null, 3, false), "档案[att]原文下不同格式的文件页数并不相同，请进行检查。");
    }
}
