// Stand-in for the Spire.PDF class com.spire.pdf.PdfDocument (not served by any public registry):
// loads the document with PDFBox and offers only the members the SDK calls.
package com.spire.pdf;

import com.spire.pdf.widget.PdfPageCollection;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * PDF 文档，内容由 PDFBox 读取
 */
public class PdfDocument {

    private final PDDocument document;

    /**
     * Reads the whole stream; the stream itself is left open for its owner to close.
     */
    public PdfDocument(InputStream inputStream) {
        try {
            this.document = PDDocument.load(inputStream);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public PdfPageCollection getPages() {
        return new PdfPageCollection(document);
    }

    public void close() {
        try {
            document.close();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
