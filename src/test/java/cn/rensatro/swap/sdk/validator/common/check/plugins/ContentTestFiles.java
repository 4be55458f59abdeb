/*
 * Static builders for the originals that the content plugin tests feed to the validator, plus the
 * shared assertion on a check result. textPage underlies the text PDFs and layerPdf. scan draws
 * the 496 x 702 page image that jpeg, exifJpeg, scanPdf, tiff and ofd each encode differently,
 * with jpeg and exifJpeg sharing encode. assertMessages compares a ResultInfoDTO's messages and
 * success flag with what a test expects.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import cn.rensatro.swap.sdk.validator.common.dto.ResultInfoDTO;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.ofdrw.layout.OFDDoc;
import org.ofdrw.layout.PageLayout;
import org.ofdrw.layout.VirtualPage;
import org.ofdrw.layout.element.Img;
import org.ofdrw.layout.element.Position;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * 测试公用：生成内容检测所读的原文（文字 PDF、扫描样 PDF、JPEG、多页 TIFF、OFD）
 */
final class ContentTestFiles {

    private ContentTestFiles() {
    }

    /** contentDataIntegrity 的一个子检测 property */
    static String sub(String checkType, String attrs) {
        // attrs is inserted as is, so it must already be well-formed attribute text such as
        // checkFormat="pdf".
        return "<property checkType=\"" + checkType + "\" state=\"true\" " + attrs + "/>";
    }

    /** 文字页：20 行正文（左、上边距约 25 mm），页脚页码 number（null 为空白页）；barTo > 0 时另画一条伸到 x=barTo 点的横条 */
    static void textPage(PDDocument doc, PDRectangle size, String number, float barTo) throws Exception {
        PDPage page = new PDPage(size);
        doc.addPage(page);
        // A null number returns before any content stream is opened, leaving a page with no
        // content at all.
        if (number == null) {
            return;
        }
        try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
            cs.setFont(PDType1Font.HELVETICA, 12);
            for (int i = 0; i < 20; i++) {
                cs.beginText();
                cs.newLineAtOffset(72, size.getHeight() - 90 - i * 18);
                cs.showText("Line " + i + " of the archived text page, written for the check.");
                cs.endText();
            }
            if (barTo > 0) {
                // The bar starts at the text margin x=72 and is 8 points high at mid-page, so
                // barTo=590 ends it 590 points from the left edge.
                cs.addRect(72, size.getHeight() / 2, barTo - 72, 8);
                cs.fill();
            }
            cs.setFont(PDType1Font.HELVETICA, 16);
            cs.beginText();
            // The 16-point footer number sits 5 points left of the page centre and 40 points above
            // the bottom.
            cs.newLineAtOffset(size.getWidth() / 2 - 5, 40);
            cs.showText(number);
            cs.endText();
        }
    }

    /** 一页文字的 PDF；withGraphicsState 时首页资源带 ExtGState（插件据此认作双层） */
    static void layerPdf(File file, boolean withGraphicsState) throws Exception {
        try (PDDocument doc = new PDDocument()) {
            textPage(doc, PDRectangle.A4, "1", 0);
            if (withGraphicsState) {
                PDExtendedGraphicsState state = new PDExtendedGraphicsState();
                state.setNonStrokingAlphaConstant(0f);
                // Setting the parameters in an appended stream registers the state in the first
                // page's resources beside the text from textPage, without drawing anything new.
                try (PDPageContentStream cs = new PDPageContentStream(doc, doc.getPage(0), PDPageContentStream.AppendMode.APPEND, false)) {
                    cs.setGraphicsStateParameters(state);
                }
            }
            doc.save(file);
        }
    }

    /** 60 dpi 的 A4 扫描样图：25 行字（彩色或黑色），底部页码，整页转 angle 度 */
    static BufferedImage scan(String number, double angle, boolean colour) {
        // 496 x 702 pixels at 60 dpi is 210.0 x 297.2 mm, about A4. TYPE_3BYTE_BGR keeps three
        // channels even when the text is black.
        BufferedImage img = new BufferedImage(496, 702, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 496, 702);
        // The rotation is about the centre (248, 351) and comes after the white fill, so only the
        // text turns while the background stays a full white page.
        g.rotate(Math.toRadians(angle), 248, 351);
        g.setColor(colour ? new Color(200, 30, 30) : Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
        for (int i = 0; i < 25; i++) {
            g.drawString("Line " + i + " of the scanned page for the check.", 60, 80 + i * 20);
        }
        // The page number is black whichever colour the body text has: 32-point bold near the
        // bottom.
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 32));
        g.drawString(number, 240, 660);
        g.dispose();
        return img;
    }

    /** JPEG 字节，JFIF 中记 dpi */
    static byte[] jpeg(BufferedImage img, int dpi) throws Exception {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        // Edits the writer's default metadata through the native JPEG tree, relying on that tree
        // already holding an app0JFIF node.
        IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(img), null);
        String format = "javax_imageio_jpeg_image_1.0";
        Element tree = (Element) metadata.getAsTree(format);
        Element jfif = (Element) tree.getElementsByTagName("app0JFIF").item(0);
        // resUnits 1 makes the densities dots per inch, so Xdensity and Ydensity take the dpi
        // value directly.
        jfif.setAttribute("resUnits", "1");
        jfif.setAttribute("Xdensity", String.valueOf(dpi));
        jfif.setAttribute("Ydensity", String.valueOf(dpi));
        metadata.setFromTree(format, tree);
        return encode(writer, img, metadata);
    }

    /** JPEG 字节，无 JFIF；Exif 主图（IFD0）记 dpi，其后的缩略图（IFD1）记 72 dpi，如相机、扫描仪所写 */
    static byte[] exifJpeg(BufferedImage img, int dpi) throws Exception {
        // 90 bytes: 6 for the Exif header, 8 for the TIFF header, 30 for each IFD (2 + 2 x 12 + 4)
        // and 16 for the two rationals. All offsets count from the TIFF header, 6 bytes in.
        ByteBuffer exif = ByteBuffer.allocate(90).put("Exif\0\0".getBytes(StandardCharsets.US_ASCII));
        // MM selects big-endian, which matches ByteBuffer's default order; 42 marks TIFF and 8 is
        // the offset of IFD0.
        exif.put(new byte[]{'M', 'M', 0, 42}).putInt(8);
        // IFD0 在偏移 8，IFD1 在 38，两者的 XResolution、YResolution 各指向 68、76 处的有理数
        for (int[] ifd : new int[][]{{68, 38}, {76, 0}}) {
            exif.putShort((short) 2);
            for (int tag = 282; tag <= 283; tag++) {
                // Tags 282 and 283 are XResolution and YResolution, type 5 is RATIONAL and the
                // count is 1. Both entries share one rational, so X and Y resolution match.
                exif.putShort((short) tag).putShort((short) 5).putInt(1).putInt(ifd[0]);
            }
            exif.putInt(ifd[1]);
        }
        // Rationals as numerator then denominator: dpi/1 at 68 for IFD0 and 72/1 at 76 for IFD1.
        exif.putInt(dpi).putInt(1).putInt(72).putInt(1);
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(img), null);
        String format = "javax_imageio_jpeg_image_1.0";
        Element tree = (Element) metadata.getAsTree(format);
        Node jfif = tree.getElementsByTagName("app0JFIF").item(0);
        // Dropping the JFIF segment leaves the Exif data as the only place the file records a
        // resolution.
        jfif.getParentNode().removeChild(jfif);
        IIOMetadataNode app1 = new IIOMetadataNode("unknown");
        // 225 is 0xE1, the APP1 marker that carries Exif. The unknown node writes its user-object
        // bytes as the segment body.
        app1.setAttribute("MarkerTag", "225");
        app1.setUserObject(exif.array());
        Node markers = tree.getElementsByTagName("markerSequence").item(0);
        // Inserted at the head of the marker sequence, so APP1 comes before the tables and the
        // frame header.
        markers.insertBefore(app1, markers.getFirstChild());
        metadata.setFromTree(format, tree);
        return encode(writer, img, metadata);
    }

    /** 以 writer 按 metadata 编码 img */
    private static byte[] encode(ImageWriter writer, BufferedImage img, IIOMetadata metadata) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            // Closing the stream at the end of the try block flushes the encoded image into out
            // before toByteArray reads it.
            writer.setOutput(ios);
            writer.write(new IIOImage(img, null, metadata));
        }
        return out.toByteArray();
    }

    /** 扫描样 PDF：每页一张 60 dpi 的 JPEG 铺满 A4，页码依次为 numbers，第 tilted 页（从 1 起）转 3 度 */
    static void scanPdf(File file, int tilted, String... numbers) throws Exception {
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < numbers.length; i++) {
                PDPage page = new PDPage(PDRectangle.A4);
                doc.addPage(page);
                // tilted counts from 1, so 0 or a number past the last page tilts nothing. Each
                // image is embedded as a JPEG and stretched over the full 595.28 x 841.89-point A4
                // page.
                byte[] image = jpeg(scan(numbers[i], i + 1 == tilted ? 3 : 0, false), 60);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.drawImage(JPEGFactory.createFromByteArray(doc, image), 0, 0, PDRectangle.A4.getWidth(), PDRectangle.A4.getHeight());
                }
            }
            doc.save(file);
        }
    }

    /** 多页 TIFF（每页一张扫描样图） */
    static byte[] tiff(int pages) throws Exception {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            // A write sequence puts every page into one TIFF; null stream metadata keeps the
            // writer's defaults.
            writer.prepareWriteSequence(null);
            for (int i = 1; i <= pages; i++) {
                // Page i shows the number i at its bottom.
                writer.writeToSequence(new IIOImage(scan(String.valueOf(i), 0, false), null, null), null);
            }
            writer.endWriteSequence();
        }
        return out.toByteArray();
    }

    /** 两页 A4 的 OFD：第 1 页一张扫描样图，第 2 页空白 */
    static void ofd(File file, File workDir) throws Exception {
        // The PNG goes into workDir, which in these tests is the parent of the package folder. The
        // same file name is rewritten on every call.
        File png = new File(workDir, "ofd-page.png");
        ImageIO.write(scan("1", 0, false), "png", png);
        try (OFDDoc doc = new OFDDoc(file.toPath())) {
            // Sizes and positions are in millimetres: a 150 x 212 mm image placed 30 mm from the
            // left and 40 mm from the top of the A4 page.
            Img img = new Img(150d, 212d, png.toPath());
            img.setPosition(Position.Absolute);
            img.setX(30d);
            img.setY(40d);
            VirtualPage first = new VirtualPage(PageLayout.A4());
            first.add(img);
            doc.addVPage(first);
            // The empty virtual page becomes the blank second page, and the document is written
            // out when the try block closes it.
            doc.addVPage(new VirtualPage(PageLayout.A4()));
        }
    }

    /** 检测项的失败信息恰为 expected（与顺序无关），且有无失败与 success 一致 */
    static void assertMessages(ResultInfoDTO result, String... expected) {
        // Both lists are copied before sorting, so neither the caller's array nor the result's
        // list is reordered. Sorting makes the check ignore order but still count duplicates.
        List<String> want = new ArrayList<>(Arrays.asList(expected));
        List<String> got = new ArrayList<>(result.getErrorMessageList());
        Collections.sort(want);
        Collections.sort(got);
        assertEquals(want, got);
        // A result with no expected message must report success, and one with messages must report
        // failure.
        assertEquals(expected.length == 0, result.getSuccess());
    }
}
