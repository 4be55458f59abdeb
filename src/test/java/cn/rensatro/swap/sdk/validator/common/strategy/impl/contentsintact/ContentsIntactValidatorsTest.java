/*
 * Tests content-integrity handlers that ValidatorPolicySelection picks by source name under
 * contentDataIntegrity. run builds an IntegrityTemplateDto for a path and returns only the failure
 * messages. One test expects a missing directory to be reported. The other draws a slightly
 * rotated scanned page into a one-page A4 PDF and expects the blank-page handler to find nothing.
 */
package cn.rensatro.swap.sdk.validator.common.strategy.impl.contentsintact;

import cn.rensatro.swap.sdk.validator.common.dto.Nature;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckFailInfo;
import cn.rensatro.swap.sdk.validator.common.strategy.config.ValidatorPolicySelection;
import cn.rensatro.swap.sdk.validator.common.strategy.impl.contentsintact.obj.IntegrityTemplateDto;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * 内容数据完整性策略（文件损坏、PDF 空白页），经 ValidatorPolicySelection 取处理器
 */
class ContentsIntactValidatorsTest {

    @TempDir
    File dir;

    /**
     * The type arguments fix the handler's result as a list of CheckFailInfo and its input as
     * IntegrityTemplateDto. The title 题名, Nature.COMPLETE and id are the other fields passed in.
     */
    List<String> run(String source, File path) {
        List<CheckFailInfo> fails = ValidatorPolicySelection.getInstance().<List<CheckFailInfo>, IntegrityTemplateDto>businessHandlerChooser(
                "contentDataIntegrity", source).validatorProcess(new IntegrityTemplateDto("题名", path.getPath(), Nature.COMPLETE, "id"));
        return fails.stream().map(CheckFailInfo::getMsg).collect(Collectors.toList());
    }

    @Test
    void missingPackageIsReportedAsFailure() {
        File missing = new File(dir, "missing");
        // The message embeds the path exactly as getPath returns it.
        assertEquals(List.of("当前目录：" + missing.getPath() + " 不存在或无法读取"), run("fileErrorType", missing));
    }

    @Test
    void tiltedScanPageIsNotBlank() throws Exception {
        // 496 by 702 has nearly the proportions of A4's 595 by 842 points (0.7066 against 0.7067),
        // so stretching the image over the page barely distorts it.
        BufferedImage scan = new BufferedImage(496, 702, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D g = scan.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 496, 702);
        // A 3-degree turn about the image centre (248, 351) tilts every text line, making the page
        // look like a skewed scan.
        g.rotate(Math.toRadians(3), 248, 351);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
        // 25 lines spaced 20 pixels apart, from y=80 to y=80+24*20=560, spread text over most of
        // the page.
        for (int i = 0; i < 25; i++) {
            g.drawString("Line " + i + " of the scanned page for the check.", 60, 80 + i * 20);
        }
        g.dispose();
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                cs.drawImage(LosslessFactory.createFromImage(doc, scan), 0, 0, PDRectangle.A4.getWidth(), PDRectangle.A4.getHeight());
            }
            doc.save(new File(dir, "scan.pdf"));
        }
        // scan.pdf is the only file in dir, and an empty list means its single page was not judged
        // blank.
        assertEquals(List.of(), run("pdfBlankType", dir));
    }
}
