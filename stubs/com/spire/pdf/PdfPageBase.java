// Stand-in for the Spire.PDF class com.spire.pdf.PdfPageBase (not served by any public registry):
// one PDFBox page; extractImages decodes the raster images in the page's resources with PDFBox.
package com.spire.pdf;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * PDF 页面
 */
public class PdfPageBase {

    private final PDPage page;

    /**
     * Decoded once; callers ask for the images twice per page.
     */
    private BufferedImage[] images;

    public PdfPageBase(PDPage page) {
        this.page = page;
    }

    /**
     * 提取页面中的位图(含表单对象内的位图)，无图片时返回空数组
     */
    public BufferedImage[] extractImages() {
        if (images == null) {
            List<BufferedImage> list = new ArrayList<>();
            try {
                collect(page.getResources(), list);
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
            images = list.toArray(new BufferedImage[0]);
        }
        return images;
    }

    private static void collect(PDResources resources, List<BufferedImage> list) throws IOException {
        if (resources == null) {
            return;
        }
        for (COSName name : resources.getXObjectNames()) {
            PDXObject xObject = resources.getXObject(name);
            if (xObject instanceof PDImageXObject) {
                // The image as stored, without its soft mask applied.
                list.add(((PDImageXObject) xObject).getOpaqueImage());
            } else if (xObject instanceof PDFormXObject) {
                collect(((PDFormXObject) xObject).getResources(), list);
            }
        }
    }
}
