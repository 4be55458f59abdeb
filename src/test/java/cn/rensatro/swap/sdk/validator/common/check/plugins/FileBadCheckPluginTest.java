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
 * JPEG here), the doubleLayer sub-check the single-layer PDFs.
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
        write(pkg, "t.tif", tiff(2));
        byte[] jpeg = jpeg(scan("1", 0, false), 60);
        write(pkg, "good.jpg", jpeg);
        write(pkg, "bad.jpg", Arrays.copyOf(jpeg, jpeg.length / 2));
        assertMessages(check(pkg, "fileBadType", scheme(item("fileBadType", "available",
                        "<property code=\"doubleLayer\" state=\"true\"/>", "<property code=\"fileBadType\" state=\"true\"/>")), null),
                "原文[plain.pdf]为单层pdf文件，请进行检查。", "原文[bad.jpg]已损坏，请进行检查。");
    }
}
