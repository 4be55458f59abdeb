/*
 * Drives the contentDataIntegrity item over generated PDFs, JPEGs, TIFFs and OFDs and checks the
 * exact failure messages. A local platform server is started once for the class. The static
 * ValidatorClientConfiguration.ocrUrl is pointed at the server's page-number endpoint, and the
 * earlier URL is put back after all tests. Each test builds a package with pkg, adds originals
 * made by ContentTestFiles, and calls check with the sub-check properties it wants enabled.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport;
import cn.rensatro.swap.sdk.validator.common.config.ValidatorClientConfiguration;
import cn.rensatro.swap.sdk.validator.common.dto.ResultInfoDTO;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import platform.PlatformStandIn;

import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.META;
import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.item;
import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.prop;
import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.record;
import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.scheme;
import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.write;
import static cn.rensatro.swap.sdk.validator.common.check.plugins.ContentTestFiles.assertMessages;
import static cn.rensatro.swap.sdk.validator.common.check.plugins.ContentTestFiles.exifJpeg;
import static cn.rensatro.swap.sdk.validator.common.check.plugins.ContentTestFiles.jpeg;
import static cn.rensatro.swap.sdk.validator.common.check.plugins.ContentTestFiles.ofd;
import static cn.rensatro.swap.sdk.validator.common.check.plugins.ContentTestFiles.scan;
import static cn.rensatro.swap.sdk.validator.common.check.plugins.ContentTestFiles.scanPdf;
import static cn.rensatro.swap.sdk.validator.common.check.plugins.ContentTestFiles.sub;
import static cn.rensatro.swap.sdk.validator.common.check.plugins.ContentTestFiles.textPage;
import static cn.rensatro.swap.sdk.validator.common.check.plugins.ContentTestFiles.tiff;

/**
 * contentDataIntegrity through Validator.startValidator; the missing-page check reads page numbers through the
 * platform stand-in's OCR endpoint (tesseract).
 */
class ContentDataIntegrityPluginTest {

    /**
     * One server shared by every test in the class, started in startOcr and stopped in stopOcr.
     */
    static PlatformStandIn platform;

    /**
     * Holds the URL configured before this class ran, so stopOcr can restore it on the shared
     * static configuration.
     */
    static String ocrUrl;

    @TempDir
    File dir;

    @BeforeAll
    static void startOcr() throws Exception {
        // Port 0 lets the server take a free port, and getPort reports the one chosen for the URL
        // below. The relative data path is resolved against the working directory.
        platform = new PlatformStandIn(0, Path.of("stubs/platform/data"));
        platform.start();
        ocrUrl = ValidatorClientConfiguration.ocrUrl;
        ValidatorClientConfiguration.ocrUrl = "http://127.0.0.1:" + platform.getPort() + "/ocr/pageNumbers";
    }

    @AfterAll
    static void stopOcr() {
        ValidatorClientConfiguration.ocrUrl = ocrUrl;
        platform.stop();
    }

    /**
     * Each package is a folder under the temp directory whose metadata has a single title property
     * named after the package. The folder name also shows up in messages, for example [noocr].
     */
    File pkg(String name) {
        File pkg = new File(dir, name);
        write(pkg, META, record(prop("title", "题名", name)));
        return pkg;
    }

    ResultInfoDTO check(File pkg, String... subChecks) {
        // Wraps the given sub-check properties in one custom contentDataIntegrity item and runs
        // only that item.
        return ValidatorTestSupport.check(pkg, "contentDataIntegrity", scheme(item("contentDataIntegrity", "custom", subChecks)), null);
    }

    @Test
    void textPdfReportsItsBlankPageOnly() throws Exception {
        File pkg = pkg("text");
        try (PDDocument doc = new PDDocument()) {
            textPage(doc, PDRectangle.A4, "1", 0);
            // Page 2 gets neither text nor a footer number, and the blank page 2 is the one
            // message this PDF is expected to produce.
            textPage(doc, PDRectangle.A4, null, 0);
            textPage(doc, PDRectangle.A4, "3", 0);
            doc.save(new File(pkg, "text.pdf"));
        }
        assertMessages(check(pkg, sub("blankCheck", "checkFormat=\"pdf\""), sub("missingPageCheck", "checkFormat=\"pdf\""),
                        sub("inclineCheck", "checkFormat=\"pdf\""), sub("colorCheck", "checkFormat=\"pdf\" condition=\"02\"")),
                "[text.pdf]文件中含有空白页，其中第2页为空白页，检测未通过，请核对");
    }

    @Test
    void scanPdfReportsMissingAndTiltedPages() throws Exception {
        File pkg = pkg("scan");
        // Page numbers 1, 2 and 4 leave out 3 for missingPageCheck, and the argument 2 tilts page
        // 2 by 3 degrees for inclineCheck.
        scanPdf(new File(pkg, "scan.pdf"), 2, "1", "2", "4");
        // The 496 x 702 pixel, 60 dpi scans pass resolutionRatioCheck (≥400, ≥600) and dpiCheck
        // (≥50), so neither adds a message.
        assertMessages(check(pkg, sub("blankCheck", "checkFormat=\"pdf\""), sub("missingPageCheck", "checkFormat=\"pdf\""),
                        sub("inclineCheck", "checkFormat=\"pdf\""),
                        sub("resolutionRatioCheck", "checkFormat=\"pdf\" width=\"≥400\" height=\"≥600\""),
                        sub("dpiCheck", "checkFormat=\"pdf\" accuracy=\"50\" symbol=\"≥\"")),
                "[scan.pdf]文件中存在缺页，其中缺少第3页，检测未通过，请核对",
                "[scan.pdf]文件中含有倾斜页，其中第2页为倾斜页，检测未通过，请核对");
    }

    @Test
    void unreachableOcrFailsTheMissingPageCheck() throws Exception {
        File pkg = pkg("noocr");
        // A tilt index of 0 matches no page, so nothing is wrong with the scan itself and the only
        // failure has to come from the OCR call.
        scanPdf(new File(pkg, "scan.pdf"), 0, "1", "2");
        // Points the OCR call at a path the server does not answer, so the missing-page check ends
        // in the item's error message instead of a page report.
        ValidatorClientConfiguration.ocrUrl = "http://127.0.0.1:" + platform.getPort() + "/ocr/none";
        try {
            assertMessages(check(pkg, sub("missingPageCheck", "checkFormat=\"pdf\"")),
                    "[noocr]内容数据完整性检测异常，检测未通过，请核对");
        } finally {
            // Restored in finally, so later tests in this class still reach the page-number
            // endpoint even when the assertion fails.
            ValidatorClientConfiguration.ocrUrl = "http://127.0.0.1:" + platform.getPort() + "/ocr/pageNumbers";
        }
    }

    @Test
    void pdfReportsA3PageAndNarrowMargins() throws Exception {
        File pkg = pkg("sizes");
        try (PDDocument doc = new PDDocument()) {
            textPage(doc, PDRectangle.A4, "1", 0);
            textPage(doc, PDRectangle.A3, "2", 0);
            // A bar from x=72 to x=590 points on a 595.28-point-wide A4 page leaves about 5.3
            // points (under 2 mm) on the right, well below the 15 mm edgeWidth.
            textPage(doc, PDRectangle.A4, "3", 590);
            // 第 4 页左边沿有一条 1 点宽的竖线（不到页脚），左侧留白为 0
            textPage(doc, PDRectangle.A4, "4", 0);
            // APPEND adds to the content that textPage wrote instead of replacing it. The 1-point
            // rectangle at x=0 runs from y=100 to y=800, above the footer at y=40, and leaves no
            // left margin.
            try (PDPageContentStream cs = new PDPageContentStream(doc, doc.getPage(3), PDPageContentStream.AppendMode.APPEND, false)) {
                cs.addRect(0, 100, 1, 700);
                cs.fill();
            }
            doc.save(new File(pkg, "sizes.pdf"));
        }
        // The A3 page 2 (297 x 420 mm) fails the ≈210 x ≈297 size check. Pages 3 and 4 fail the
        // margin check, one on the right edge and one on the left.
        assertMessages(check(pkg, sub("pageSizeCheck", "checkFormat=\"pdf\" width=\"≈210\" height=\"≈297\""),
                        sub("sideBlankCheck", "checkFormat=\"pdf\" edgeWidth=\"≥15\" edgeHeight=\"≥10\"")),
                "[sizes.pdf]文件页面大小为[297.0 * 420.0]，检测未通过，请核对",
                "[sizes.pdf]文件第3,4页留白检测未通过，请核对");
    }

    @Test
    void imagesReportColourAndTilt() throws Exception {
        File pkg = pkg("images");
        // Red text tilted by only 0.5 degrees is expected to fail colorCheck but not inclineCheck.
        write(pkg, "colour.jpg", jpeg(scan("1", 0.5, true), 60));
        // Drawing the black-text scan, tilted 3 degrees, into a TYPE_BYTE_GRAY image gives a grey
        // JPEG that should fail only inclineCheck.
        BufferedImage grey = new BufferedImage(496, 702, BufferedImage.TYPE_BYTE_GRAY);
        grey.getGraphics().drawImage(scan("2", 3, false), 0, 0, null);
        write(pkg, "grey.jpg", jpeg(grey, 60));
        // A three-page TIFF of upright black text, expected to add no message.
        write(pkg, "t.tif", tiff(3));
        // At 60 dpi the 496 x 702 pixels come to 210.0 x 297.2 mm, so pageSizeCheck passes. The
        // text starts 60 pixels (25.4 mm) from the left edge, above the 15 mm edge width.
        assertMessages(check(pkg, sub("blankCheck", "checkFormat=\"jpg,tif\""), sub("inclineCheck", "checkFormat=\"jpg,tif\""),
                        sub("colorCheck", "checkFormat=\"jpg,tif\" condition=\"02\""),
                        sub("pageSizeCheck", "checkFormat=\"jpg\" width=\"≈210\" height=\"≈297\""),
                        sub("sideBlankCheck", "checkFormat=\"jpg\" edgeWidth=\"≥15\" edgeHeight=\"≥10\""),
                        sub("resolutionRatioCheck", "checkFormat=\"jpg\" width=\"≥400\" height=\"≥600\""),
                        sub("dpiCheck", "checkFormat=\"jpg\" accuracy=\"50\" symbol=\"≥\"")),
                "[grey.jpg]文件中含有倾斜页，检测未通过，请核对",
                "[colour.jpg]文件图片检测为彩色，检测未通过，请核对");
    }

    @Test
    void imagePageSizeUsesTheMainImageResolution() throws Exception {
        File pkg = pkg("exif");
        // The Exif main image records 60 dpi and its thumbnail 72 dpi. At 72 dpi the page would be
        // about 175 x 248 mm, so the expected 210.0 x 297.2 shows that the 60 dpi value is used.
        write(pkg, "exif.jpg", exifJpeg(scan("1", 0, false), 60));
        // ImageIO 默认写的 JFIF 只记宽高比（单位 0），没有分辨率，无从换算页面大小
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        ImageIO.write(scan("2", 0, false), "jpg", plain);
        write(pkg, "plain.jpg", plain.toByteArray());
        // Only exif.jpg is expected to fail against the ≈297 x ≈420 target. plain.jpg has the same
        // pixels but draws no message.
        assertMessages(check(pkg, sub("pageSizeCheck", "checkFormat=\"jpg\" width=\"≈297\" height=\"≈420\"")),
                "[exif.jpg]文件页面大小为[210.0 * 297.2]，检测未通过，请核对");
    }

    @Test
    void ofdIsCheckedThroughItsPdfCopyInAnyFolder() throws Exception {
        File pkg = pkg("ofd");
        ofd(new File(pkg, "doc.ofd"), dir);
        // The second OFD sits in a subfolder, so originals below the package root are covered too.
        File folder = new File(pkg, "01正文");
        folder.mkdirs();
        ofd(new File(folder, "main.ofd"), dir);
        // Each OFD has an empty second page and gets its own blank-page message. The image on page
        // 1 gives no size or tilt message.
        assertMessages(check(pkg, sub("blankCheck", "checkFormat=\"ofd\""), sub("inclineCheck", "checkFormat=\"ofd\""),
                        sub("pageSizeCheck", "checkFormat=\"ofd\" width=\"≈210\" height=\"≈297\"")),
                "[doc.ofd]文件中含有空白页，其中第2页为空白页，检测未通过，请核对",
                "[main.ofd]文件中含有空白页，其中第2页为空白页，检测未通过，请核对");
    }
}
