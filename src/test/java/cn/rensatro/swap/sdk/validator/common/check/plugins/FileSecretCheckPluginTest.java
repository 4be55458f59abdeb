/*
 * Runs the filesecret check end to end: each test builds a package with a metadata record titled
 * 涉密档案 and several attachments, runs the check through ValidatorTestSupport.check, and compares
 * the exact set of error messages. The first test starts PlatformStandIn on stubs/platform/data
 * and points ValidatorClientConfiguration.baseAddr and the SystemInfoConstance keys at it. It also
 * removes Tika's tesseract parser through the tika.config system property, so words in the JPEG
 * and in the image-only PDF page can come only from the platform's ocrExtract. The second test
 * turns OCR off and covers attachments that share a file name and an unparsable PDF. Both tests
 * compare TreeSets, so message order is ignored.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import cn.rensatro.swap.sdk.validator.common.config.ValidatorClientConfiguration;
import cn.rensatro.swap.sdk.validator.common.constant.SystemInfoConstance;
import cn.hutool.core.io.FileUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import platform.PlatformStandIn;

import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * 涉密文件检测：文本、Word、文字 PDF 由 Tika 取文字，扫描图片与扫描 PDF 页经平台替身的 /sdk_data/ocrExtract（tesseract）识别
 */
class FileSecretCheckPluginTest {

    /**
     * JUnit gives each test method its own directory here, so both tests can build their package
     * under the same name, pkg.
     */
    @TempDir
    File tmp;

    @Test
    void findsKeywordsInTextOfficePdfAndScans() throws Exception {
        Path data = Path.of("stubs/platform/data");
        // The first entry of the apps array supplies the access key pair that is put into
        // SystemInfoConstance below.
        JSONObject app = JSON.parseObject(FileUtil.readUtf8String(data.resolve("apps.json").toFile()))
                .getJSONArray("apps").getJSONObject(0);
        // Port 0 is passed in, and the real port is read back with getPort when baseAddr is built.
        PlatformStandIn standIn = new PlatformStandIn(0, data);
        standIn.start();
        // Kept so that the finally block can put the static address back for later tests.
        String baseAddr = ValidatorClientConfiguration.baseAddr;
        // Tika 自带的 tesseract 解析器关掉，扫描件的文字只能来自 ocrExtract
        System.setProperty("tika.config", write(tmp, "tika-config.xml", "<properties><parsers><parser class=\"org.apache.tika.parser.DefaultParser\">"
                + "<parser-exclude class=\"org.apache.tika.parser.ocr.TesseractOCRParser\"/></parser></parsers></properties>").getPath());
        // Everything after the server starts is inside try, so the property, the address and the
        // server are reset even when an assertion fails.
        try {
            ValidatorClientConfiguration.baseAddr = "http://127.0.0.1:" + standIn.getPort();
            SystemInfoConstance.accessKeyId = app.getString("accessKeyId");
            SystemInfoConstance.accessKeySecret = app.getString("accessKeySecret");

            File pkg = new File(tmp, "pkg");
            // The title property 涉密档案 is the archive name that each expected error message quotes.
            write(pkg, META, record(prop("title", "题名", "涉密档案")));
            write(pkg, "plain.txt", "普通内容");
            write(pkg, "note.txt", "本件含绝密字样");
            // The Word attachment's only paragraph holds 机密, so its text is extracted rather than
            // recognised by OCR.
            try (XWPFDocument doc = new XWPFDocument(); OutputStream out = new FileOutputStream(new File(pkg, "letter.docx"))) {
                doc.createParagraph().createRun().setText("机密 通知");
                doc.write(out);
            }
            // A 700 by 160 white image with CLASSIFIED in 60-point bold black. It is saved as
            // scan.jpg and also drawn onto the second PDF page, so the same word has to be
            // recognised in both files.
            BufferedImage scan = new BufferedImage(700, 160, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = scan.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 700, 160);
            g.setColor(Color.BLACK);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 60));
            g.drawString("CLASSIFIED", 40, 100);
            g.dispose();
            ImageIO.write(scan, "jpg", new File(pkg, "scan.jpg"));
            // mixed.pdf has a text page with TOPSECRET and an image-only page, so this one
            // attachment must produce two messages: one from extracted text and one from OCR.
            try (PDDocument doc = new PDDocument()) {
                PDPage text = new PDPage();
                PDPage scanned = new PDPage();
                doc.addPage(text);
                doc.addPage(scanned);
                try (PDPageContentStream c = new PDPageContentStream(doc, text)) {
                    c.beginText();
                    c.setFont(PDType1Font.HELVETICA, 14);
                    c.newLineAtOffset(72, 700);
                    c.showText("TOPSECRET memo");
                    c.endText();
                }
                try (PDPageContentStream c = new PDPageContentStream(doc, scanned)) {
                    c.drawImage(LosslessFactory.createFromImage(doc, scan), 50, 500, 350, 80);
                }
                doc.save(new File(pkg, "mixed.pdf"));
            }

            // Keywords in the content attribute are separated by the ideographic comma 、.
            String rule = "<rule content=\"绝密、机密、TOPSECRET、CLASSIFIED\"/>";
            String format = "档案《涉密档案》中挂接的附件《%s》包含涉密内容[%s]，文件涉密校验失败。";
            // plain.txt is absent from the expected set because it holds no keyword. Each match
            // yields one message per attachment and keyword, which is why mixed.pdf appears twice.
            assertEquals(new TreeSet<>(Arrays.asList(String.format(format, "note.txt", "绝密"),
                            String.format(format, "letter.docx", "机密"), String.format(format, "mixed.pdf", "TOPSECRET"),
                            String.format(format, "mixed.pdf", "CLASSIFIED"), String.format(format, "scan.jpg", "CLASSIFIED"))),
                    new TreeSet<>(check(pkg, "filesecret", scheme(item("filesecret", "custom", rule)), null).getErrorMessageList()));
        } finally {
            // Without this, later tests in the same JVM would still read the restricted Tika
            // configuration.
            System.clearProperty("tika.config");
            ValidatorClientConfiguration.baseAddr = baseAddr;
            standIn.stop();
        }
    }

    @Test
    void checksSameNamedAttachmentsAndReportsUnreadableOnes() {
        File pkg = new File(tmp, "pkg");
        write(pkg, META, record(prop("title", "题名", "涉密档案")));
        // Two attachments are both named note.txt in different folders. Messages carry only the
        // file name, so the keyword is the only thing that tells the two messages apart.
        write(pkg, "甲/note.txt", "本件含绝密字样");
        write(pkg, "乙/note.txt", "本件含机密字样");
        // This file starts with a PDF header but is cut short. It cannot be parsed, so it yields
        // the 无法读取 message instead of a keyword result.
        write(pkg, "bad.pdf", "%PDF-1.4 cut");
        String format = "档案《涉密档案》中挂接的附件《%s》包含涉密内容[%s]，文件涉密校验失败。";
        // openOcr="false" turns OCR off, which lets this test run without starting
        // PlatformStandIn.
        assertEquals(new TreeSet<>(Arrays.asList(String.format(format, "note.txt", "绝密"), String.format(format, "note.txt", "机密"),
                        "档案《涉密档案》中挂接的附件《bad.pdf》无法读取，文件涉密校验失败。")),
                new TreeSet<>(check(pkg, "filesecret", scheme(item("filesecret", "custom", "<rule content=\"绝密、机密\" openOcr=\"false\"/>")), null)
                        .getErrorMessageList()));
    }
}
