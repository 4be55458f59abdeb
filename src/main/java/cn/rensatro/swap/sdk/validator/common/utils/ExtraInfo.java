/*
 * Holds the inspection results for one document: lazily created sets of blank, inclined and side
 * page numbers, the blank-margin distances, and the loaded PDF in two libraries. Call init first.
 * It loads the file with PDFBox (in memory or through temp files, by size) and with Spire, takes
 * the page count from Spire, and renders every page to an RGB image at 72 DPI. Any failure is
 * logged and flagged in loadError. Call close afterwards to release both documents.
 */
package cn.rensatro.swap.sdk.validator.common.utils;

import cn.hutool.core.io.FileUtil;

import com.spire.pdf.PdfDocument;
import com.spire.pdf.widget.PdfPageCollection;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class ExtraInfo {

    private Logger logger = LoggerFactory.getLogger(ExtraInfo.class);

    // 默认 10M，文件大于该值时使用临时文件加载
    private long member_load_size = 10 * 1024 * 1024;

    /**
     * 是否是空白文件
     */
    public Boolean isBlank;

    /**
     * 空白页面页码
     * null:代表无
     */
    private Set<Integer> blankPages;

    /**
     * 倾斜页面页码
     * null:代表无
     */
    private Set<Integer> inclinePages;

    /**
     * Pages found to be side pages, filled by addSidePageNum; null means none, like the two sets
     * above.
     */
    private Set<Integer> sidePages;


    /**
     * 空白区域与左边的距离
     */
    private Double leftBlankDistance;

    /**
     * 空白区域与右边的距离
     */
    private Double rightBlankDistance;

    /**
     * 空白区域与上边的距离
     */
    private Double topBlankDistance;

    /**
     * 空白区域与下边的距离
     */
    private Double bottomBlankDistance;

    public PDDocument pdf;

    public PdfDocument pdfDocument;

    public Boolean isPdf;

    public Boolean loadError;

    /**
     * pdf 页面总数
     */
    public Integer numPage;

    /**
     * pdf 高度
     */
    public Float height;

    /**
     * pdf 宽度
     */
    public Float width;


    /**
     * Rendered pages in render order, each tagged with its 1-based page number.
     */
    public List<ImagePage> images = new ArrayList<>(30);

    @Data
    @AllArgsConstructor
    public static class ImagePage {
        BufferedImage image;
        int page;
    }

    /**
     * Creates the set on first use, so null keeps meaning "no blank pages"; a repeated number is
     * stored once.
     */
    public void addBlankPageNum(int num) {
        if (blankPages == null) {
            blankPages = new HashSet<>();
        }
        blankPages.add(num);
    }

    public void addInclinePageNum(int num) {
        if (inclinePages == null) {
            inclinePages = new HashSet<>();
        }
        inclinePages.add(num);
    }

    public void addSidePageNum(int num) {
        if (sidePages == null) {
            sidePages = new HashSet<>();
        }
        sidePages.add(num);
    }

    /**
     * When margins are known, all four distances times 10 must reach sideDistance, e.g. 1.5 gives
     * 15, which passes a rule of 12. Without margins, only a document marked blank counts, and a
     * null isBlank gives false.
     */
    public boolean isSide(PdfUtils.SideRule sideRule) {
        if (leftBlankDistance != null) {
            return leftBlankDistance * 10 >= sideRule.sideDistance &&
                    rightBlankDistance * 10 >= sideRule.sideDistance &&
                    topBlankDistance * 10 >= sideRule.sideDistance &&
                    bottomBlankDistance * 10 >= sideRule.sideDistance;
        }

        if (isBlank != null && isBlank) {
            return true;
        }
        return false;
    }

    public void init(File file) {
        try {
            // getSetting decides whether PDFBox buffers in main memory or in temp files.
            pdf = PDDocument.load(file, this.getSetting(file));
            pdfDocument = new PdfDocument(new FileInputStream(file));
            PdfPageCollection pages = pdfDocument.getPages();
            // Spire's page count bounds the PDFBox render loop below.
            numPage = pages.getCount();

            PDFRenderer renderer = new PDFRenderer(pdf);
            for (int i = 0; i < numPage; i++) {
                // The renderer takes a 0-based index, so the page is stored as i + 1.
                BufferedImage pageImage = renderer.renderImageWithDPI(i, 72, ImageType.RGB);
                images.add(new ImagePage(pageImage, i + 1));
            }

        } catch (Exception ex) {
            // loadError is set only here and stays null on success; images may be partly filled
            // when rendering fails midway.
            logger.error(ex.getMessage(), ex);
            this.loadError = true;
        }

    }

    /**
     * A 15 MB file exceeds the 10 MB limit and gets temp-file-only buffering; a file of exactly 10
     * MB stays in main memory.
     */
    private MemoryUsageSetting getSetting(File file) {
        if (FileUtil.size(file) > this.member_load_size) {
            return MemoryUsageSetting.setupTempFileOnly();
        }
        return MemoryUsageSetting.setupMainMemoryOnly();
    }

    /**
     * Each close has its own try, so a failure on the first document does not skip the second.
     */
    public void close() {
        try {
            if (pdf != null) {
                pdf.close();
            }
            pdf = null;
        } catch (Exception ex) {

        }

        try {
            if (pdfDocument != null) {
                pdfDocument.close();
            }
            pdfDocument = null;
        } catch (Exception ex) {

        }
    }
}
