// Stand-in for the Spire.PDF class com.spire.pdf.widget.PdfPageCollection (not served by any public
// registry): the pages of a PDFBox document, iterated as PdfPageBase.
package com.spire.pdf.widget;

import com.spire.pdf.PdfPageBase;

import java.util.Iterator;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

/**
 * 文档页面集合
 */
public class PdfPageCollection implements Iterable<PdfPageBase> {

    private final PDDocument document;

    public PdfPageCollection(PDDocument document) {
        this.document = document;
    }

    public int getCount() {
        return document.getNumberOfPages();
    }

    @Override
    public Iterator<PdfPageBase> iterator() {
        Iterator<PDPage> pages = document.getPages().iterator();
        return new Iterator<PdfPageBase>() {
            @Override
            public boolean hasNext() {
                return pages.hasNext();
            }

            @Override
            public PdfPageBase next() {
                return new PdfPageBase(pages.next());
            }
        };
    }
}
