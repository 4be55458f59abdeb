/*
 * Runs contentDataReadability on a temp directory used directly as the package, and expects one
 * message for each single-layer or unloadable PDF.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import java.io.File;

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
import static cn.rensatro.swap.sdk.validator.common.check.plugins.ContentTestFiles.layerPdf;

/**
 * contentDataReadability: a PDF (any case of suffix, dots in the name) whose first page has no ExtGState is reported
 * as single-layer, one that cannot be loaded as unreadable; either fails the item.
 */
class ContentDataReadabilityPluginTest {

    @TempDir
    File dir;

    @Test
    void reportsSingleLayerPdf() throws Exception {
        write(dir, META, record(prop("title", "题名", "layers")));
        layerPdf(new File(dir, "plain.pdf"), false);
        layerPdf(new File(dir, "layered.pdf"), true);
        // Single-layer like plain.pdf; despite its upper-case suffix and extra dots it must still
        // be taken as a PDF and reported.
        layerPdf(new File(dir, "v1.2.PDF"), false);
        // A PDF header followed by junk, which cannot be loaded and must be reported as
        // unreadable.
        write(dir, "bad.pdf", "%PDF-1.4 cut");
        // layered.pdf carries an ExtGState on its first page and so draws no message.
        assertMessages(check(dir, "contentDataReadability", scheme(item("contentDataReadability", "available")), null),
                "数据包内:[plain.pdf],该文件是单层,检测未通过", "数据包内:[v1.2.PDF],该文件是单层,检测未通过",
                "数据包内:[bad.pdf],该文件无法读取,检测未通过");
    }
}
