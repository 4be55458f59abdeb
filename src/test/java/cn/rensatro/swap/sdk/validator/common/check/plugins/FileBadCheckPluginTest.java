/*
 * Runs the fileBadType item on two packages. The first mixes readable originals of several formats
 * with a truncated JPEG and a single-layer PDF. The second shows how a PDF whose name carries 双层
 * keeps the PDF of the same base name out of the single-layer report.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.META;
import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.check;
import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.item;
import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.prop;
import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.record;
import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.scheme;
import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.write;
import static cn.rensatro.swap.sdk.validator.common.check.plugins.ContentTestFiles.assertMessages;
import static cn.rensatro.swap.sdk.validator.common.check.plugins.ContentTestFiles.jpeg;
import static cn.rensatro.swap.sdk.validator.common.check.plugins.ContentTestFiles.layerPdf;
import static cn.rensatro.swap.sdk.validator.common.check.plugins.ContentTestFiles.ofd;
import static cn.rensatro.swap.sdk.validator.common.check.plugins.ContentTestFiles.scan;
import static cn.rensatro.swap.sdk.validator.common.check.plugins.ContentTestFiles.tiff;

/**
 * fileBadType: the fileBadType sub-check reports the originals that their suffix's handler cannot read (a truncated
 * JPEG here), the doubleLayer sub-check the single-layer PDFs, leaving out those that a file marked 双层 covers.
 */
class FileBadCheckPluginTest {

    @TempDir
    File dir;

    @Test
    void reportsDamagedFileAndSingleLayerPdf() throws Exception {
        File pkg = new File(dir, "bad");
        write(pkg, META, record(prop("title", "题名", "bad")));
        layerPdf(new File(pkg, "plain.pdf"), false);
        layerPdf(new File(pkg, "layered.pdf"), true);
        ofd(new File(pkg, "t.ofd"), dir);
        // The OFD, the TIFF and the intact JPEG are readable and produce no message.
        write(pkg, "t.tif", tiff(2));
        byte[] jpeg = jpeg(scan("1", 0, false), 60);
        write(pkg, "good.jpg", jpeg);
        // The first half of a valid JPEG cannot be decoded to its end, so the damaged-file
        // sub-check reports it.
        write(pkg, "bad.jpg", Arrays.copyOf(jpeg, jpeg.length / 2));
        // Both sub-checks are enabled through code attributes; layered.pdf draws no message
        // because of its ExtGState.
        assertMessages(check(pkg, "fileBadType", scheme(item("fileBadType", "available",
                        "<property code=\"doubleLayer\" state=\"true\"/>", "<property code=\"fileBadType\" state=\"true\"/>")), null),
                "原文[plain.pdf]为单层pdf文件，请进行检查。", "原文[bad.jpg]已损坏，请进行检查。");

        // 标了双层的文件只盖住与它同名（去掉标记）的原文：explain(双层).pdf 不盖住 plain.pdf，a(双层).pdf 盖住 a.pdf
        File marked = new File(dir, "marked");
        write(marked, META, record(prop("title", "题名", "marked")));
        layerPdf(new File(marked, "plain.pdf"), false);
        // This marked file is single-layer yet is expected to draw no message. No explain.pdf
        // exists for it to cover, so plain.pdf stays reported.
        layerPdf(new File(marked, "explain(双层).pdf"), false);
        layerPdf(new File(marked, "a.pdf"), false);
        // Marked with full-width parentheses; it covers a.pdf, which is single-layer but goes
        // unreported.
        layerPdf(new File(marked, "a（双层）.pdf"), true);
        // Only the doubleLayer sub-check runs on this package.
        assertMessages(check(marked, "fileBadType", scheme(item("fileBadType", "available", "<property code=\"doubleLayer\" state=\"true\"/>")), null),
                "原文[plain.pdf]为单层pdf文件，请进行检查。");
    }
}
