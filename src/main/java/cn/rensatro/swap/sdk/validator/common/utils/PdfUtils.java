/*
 * Provides PDF inspection and image helpers: page counts, page sizes, single-page rendering,
 * blank-page, scanned-document, side-margin and tilt checks, plus generation of a rotated text
 * watermark PNG. Most checks load documents with PDFBox; getPdfSize uses the com.lowagie PdfReader
 * and isBlankResult uses Spire's PdfDocument. isSide and isBlankWithFile read the document, page
 * count and page images that an ExtraInfo already holds, record matching 1-based page numbers back
 * into it, and close its document; isIncline calls info.init itself and closes info when done.
 * Tilt detection takes one path: a page image is encoded to PNG bytes, loaded by openImg into a
 * SunImage, binarized, then passed to the shared ClrPro instance for a deskew angle.
 */
package cn.rensatro.swap.sdk.validator.common.utils;

import JavaClrPro.ClrPro;

import JavaImgIO.SunImage;

import cn.rensatro.swap.sdk.validator.common.pojo.PageSize;
import cn.rensatro.swap.sdk.validator.common.pojo.ResolutionRatio;
import cn.hutool.core.io.FileUtil;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.spire.pdf.PdfDocument;
import com.spire.pdf.PdfPageBase;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfUtils {

    private static Logger logger = LoggerFactory.getLogger(PdfUtils.class);
    /**
     * One ClrPro instance, created at class load, serves every binarize and deskew call in this
     * class.
     */
    private static final ClrPro clrPro = new ClrPro();
    static {
        // Set in the static initializer, so the Java2D colour-management property is already in
        // place before any method of this class runs.
        System.setProperty("sun.java2d.cmm", "sun.java2d.cmm.kcms.KcmsServiceProvider");
    }

    /**
     * Wraps doIsPdfPrint so callers get false, with the error logged, instead of an exception.
     */
    public static boolean isPdfPrint(ExtraInfo info) {
        try {
            return doIsPdfPrint(info);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        return false;
    }


    /**
     * pdf空白页检测
     */
    public static Set<Integer> blankCheck(File file) {
        // Holds 1-based page numbers; if loading or rendering fails partway, the pages already
        // found are still returned.
        Set<Integer> blankPages = new HashSet<>();
        PDDocument pdf = null;
        BufferedImage image = null;
        try {
            // 加载pdf文件
            pdf = PDDocument.load(file);
            // 构建渲染器
            PDFRenderer pdfRenderer = new PDFRenderer(pdf);
            int pageNum = pdf.getNumberOfPages();
            for (int i = 0; i < pageNum; i++) {
                // 获取每一页的图像
                image = pdfRenderer.renderImageWithDPI(i, 72, ImageType.RGB);
                // Rendering at 72 DPI gives one pixel per PDF point, so a 612x792-point page
                // becomes a 612x792 image.
                int width = image.getWidth();
                int height = image.getHeight();
                int sum = width * height;
                int whitePointNum = 0;
                // 统计图像中每个点是否为白色
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        Color color = new Color(image.getRGB(x, y));
                        // A pixel counts as white only when all three channels are above 250, so a
                        // near-white such as (251,251,250) does not count.
                        if (color.getRed() > 250 && color.getGreen() > 250 && color.getBlue() > 250) {
                            whitePointNum++;
                        }
                    }
                }
                // 统计该页的白度, 即图片白色占全图片百分比
                if (whitePointNum / (double) sum == 1) {
                    // The ratio equals 1 only when every pixel passed, so a single darker pixel
                    // keeps the page off the list.
                    blankPages.add(i + 1);
                }
                // Releases the page image's cached data before the next page is rendered into the
                // same variable.
                image.flush();

            }
        } catch (Exception e) {
            logger.error("加载pdf页图像失败，{}", e.getMessage());
        } finally {
            try {
                if (pdf != null) {
                    pdf.close();
                }
                if (image != null) {
                    image.flush();
                }
            } catch (IOException e) {
                logger.error("释放pdf页图像缓存数据失败，{}", e.getMessage());
            }
        }
        return blankPages;
    }

    /**
     * 获取pdf文件页数
     */
    public static int getPdfPageNum(File file) {
        // Returns -1 on any failure, which keeps a load error apart from a valid document with
        // zero pages.
        PDDocument pdf = null;
        try {
            // 加载pdf文件
            pdf = PDDocument.load(file);
            return pdf.getNumberOfPages();
        } catch (Exception e) {
            logger.error("获取pdf文件页数失败，{}", e.getMessage());
            return -1;
        } finally {
            if (pdf != null) {
                try {
                    pdf.close();
                } catch (Exception e) {
                    logger.error("释放pdf加载信息失败，{}", e.getMessage());
                }
            }
        }
    }

    /**
     * 获取pdf文件中第一张图像的分辨率
     */
    public static ResolutionRatio getPdfFirstPageResolutionRatio(File file) {
        // Pages and their image XObjects are scanned in order, and the first image found on any
        // page decides the result, not only page one.
        try (PDDocument document = PDDocument.load(file)) {
          for (PDPage page : document.getPages()) {
            Iterable<COSName> xObjectNames = page.getResources().getXObjectNames();
            for (COSName xObjectName : xObjectNames) {
              PDXObject xobject = page.getResources().getXObject(xObjectName);
              if (xobject instanceof PDImageXObject) {
                PDImageXObject image = (PDImageXObject) xobject;
                int imageWidth = image.getWidth();
                int imageHeight = image.getHeight();
                // Width and height are the image's pixel dimensions as stored in the PDF, not the
                // page size and not a DPI.
                return new ResolutionRatio(imageWidth, imageHeight);
              }
            }
          }
      }catch (IOException e){
            logger.info("识别pdf首页分辨率失败,{}",e.getMessage());
        }
        // Null means no image XObject was found on any page, or the file could not be read.
        return null;
    }


    /**
     * 获取pdf文件特定页面的尺寸
     *
     * @param pageNum 页码
     */
    public static PageSize getPdfSize(File file, int pageNum) {
        PageSize pageSize = new PageSize();
        PdfReader reader = null;
        try {
            // The page number passed to getPageSize is 1-based in this library, unlike the 0-based
            // index used by the PDFBox render call.
            reader = new PdfReader(file.getPath());
            Rectangle rectangle = reader.getPageSize(pageNum);
            float height = rectangle.getHeight();
            float width = rectangle.getWidth();
            // 0.0352778 times 10 is about 0.3528 mm per point (1/72 inch), so an A4 width of 595
            // points becomes about 209.9.
            double mmPerPoint = 0.0352778;
            // 宽度
            pageSize.setWidth(mmPerPoint * width * 10);
            // 高度
            pageSize.setHeight(mmPerPoint * height * 10);
            return pageSize;
        } catch (Exception e) {
            logger.error("获取pdf文件页面大小失败，{}", e.getMessage());
            // On failure the caller gets the freshly created PageSize with no size set, never
            // null.
            return pageSize;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    logger.error("释放pdf加载信息失败，{}", e.getMessage());
                }
            }
        }
    }

    /**
     * 加载指定页图像信息
     *
     * @param file    待加载文件
     * @param pageNum 指定页
     */
    public static BufferedImage loandingPdfSpecificalPageToBuffer(File file, int pageNum) {
        PDDocument pdf = null;
        BufferedImage image = null;
        try {
            pdf = PDDocument.load(file); // 加载pdf
            PDFRenderer pdfRenderer = new PDFRenderer(pdf); // 构建渲染器
            // For a document with no pages the method returns null without rendering.
            if (pdf.getNumberOfPages() > 0) {
                // pageNum here is a 0-based PDFBox page index; an index out of range throws, and
                // the catch turns that into null.
                image = pdfRenderer.renderImageWithDPI(pageNum, 72,
                        ImageType.RGB);
            }
            return image;
        } catch (Exception e) {
            logger.error("加载pdf页图像失败，{}", e.getMessage());
            return null;
        } finally {
            try {
                if (pdf != null) {
                    pdf.close();
                }
            } catch (IOException e) {
                logger.error("释放pdf页图像缓存数据失败，{}", e.getMessage());
            }
        }
    }

    /**
     * 根据pdf文件检测是否为单层
     */
    public static Boolean checkPdfIsMonolayer(File file) {
        try (PDDocument document = PDDocument.load(file)) {
            int pageCount = document.getNumberOfPages();
            // The loop always returns during its first pass, so only page 0 decides. No resources
            // or any ExtGState gives false, and zero pages gives false. The document is closed on
            // every path.
            for (int i = 0; i < pageCount; i++) {
                PDPage page = document.getPage(i);
                PDResources pdResources = page.getResources();
                // 检查是否有图层资源
                if (pdResources == null) {
                    return false;
                }
                // 检查是否有动态图层资源
                Iterable<COSName> extGStateNames = pdResources.getExtGStateNames();
                boolean isHaveExtGState = extGStateNames.iterator().hasNext();
                if (isHaveExtGState) {
                    return false;
                }
                return true;
            }
        } catch (IOException e) {
            logger.error("pdf识别单双层失败", e);
        }
        return false;
    }


    //针对电子纸质
    public static boolean doIsPdfPrint(ExtraInfo info) throws IOException {
        // The document belongs to info and is not closed here.
        PDDocument document = info.getPdf();

        boolean isScanned = false;

        // 遍历每一页，检查是否存在图像
        PDPageTree pages = document.getPages();
        // Only image XObjects named directly in a page's resources are counted; images nested
        // inside form XObjects are not.
        int numPages = pages.getCount();
        int numImages = 0;
        for (int i = 0; i < numPages; i++) {
            PDPage page = pages.get(i);
            PDResources resources= page.getResources();
            if (resources==null){
                continue;
            }
            Iterable<COSName> cosNames = resources.getXObjectNames();
            for (COSName name : cosNames) {
                PDXObject xobject = resources.getXObject(name);
                if (xobject instanceof PDImageXObject) {

                    // 每页最多计数一次
                    numImages++;
                    // Stopping at the first image counts a page once no matter how many images it
                    // holds, so numImages never exceeds numPages.
                    break;
                }
            }
        }

        // 判断图像占比超过一定阈值则认为是扫描页
        double imageRatio = (double)numImages / (double)numPages;
        // Example: 9 image pages out of 10 gives 0.9 and true; 8 out of 10 gives exactly 0.8 and
        // false; zero pages gives 0/0 = NaN, which compares false.
        if (imageRatio > 0.8) { // 阈值可以根据实际需求进行调整
            isScanned = true;
        }

        // The verdict is also printed to standard output, not just returned.
        System.out.println("Is scanned: " + isScanned);

        return isScanned;
    }

    public static boolean isPrintPdf(String path) throws IOException {
        // Same counting and 0.8 rule as doIsPdfPrint, but this method loads the document from a
        // path itself and closes it once counting ends.
        PDDocument document = PDDocument.load(new File(path));

        boolean isScanned = false;

        // 遍历每一页，检查是否存在图像
        PDPageTree pages = document.getPages();
        int numPages = pages.getCount();
        int numImages = 0;
        for (int i = 0; i < numPages; i++) {
            PDPage page = pages.get(i);
            PDResources resources = page.getResources();
            if (resources==null){
                continue;
            }
            Iterable<COSName> cosNames = resources.getXObjectNames();
            for (COSName name : cosNames) {
                PDXObject xobject = resources.getXObject(name);
                if (xobject instanceof PDImageXObject) {

                    // 每页最多计数一次
                    numImages++;
                    break;
                }
            }
        }

        // 判断图像占比超过一定阈值则认为是扫描页
        double imageRatio = (double)numImages / (double)numPages;
        if (imageRatio > 0.8) { // 阈值可以根据实际需求进行调整
            isScanned = true;
        }

        //关闭文档
        if (document != null) {
            document.close();
        }

        System.out.println("Is scanned: " + isScanned);

        return isScanned;
    }

    /**
     * One shared mutable instance; changing its field changes the rule for every caller that
     * passes a null SideRule.
     */
    public  static SideRule DEFAULT_SIDE_RULE = new SideRule();
    public static  class SideRule {
        public int sideDistance = 30;

        public int getSidePx() {
            // With the default distance of 30 this gives 300.
            return sideDistance * 10;
        }
    }
    //检测侧边栏
    public static boolean isSide(File file, SideRule sideRule, ExtraInfo info) {
        if (sideRule == null) {
            sideRule = DEFAULT_SIDE_RULE;
        }
        PDDocument pdf = null;
        int numPage = 0;
        try {
            //加载pdf文件
            pdf = info.getPdf();
            //构建渲染器
            PDFRenderer pdfRenderer = new PDFRenderer(pdf);
            // Page images are fetched from info by position, so info must hold at least numPage
            // images.
            numPage = info.numPage;
            for (int i = 0; i < numPage; i++) {
                BufferedImage image = info.getImages().get(i).getImage();
                // PdfSideUtils.side is called first with the page image and stores its findings in
                // info, and info.isSide then judges them against the rule.
                PdfSideUtils.side(file, image, sideRule, info);
                if (info.isSide(sideRule)) {
                    info.addSidePageNum(i + 1);
                }
            }
        } catch (Exception e) {
            logger.error("文件判断是否是空白(isBlankWithFile):{} {}", file.getAbsolutePath(), e.getMessage(), e);
        } finally {
            if (pdf != null) {
                try {
                    // This closes the document held by info, so later calls that use info.getPdf()
                    // get a closed document.
                    pdf.close();
                } catch (IOException e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
        // Results are delivered through info's side page numbers; the return value is false on
        // every path.
        return false;
    }

    /**
     * blankRule must be non-null here; isBlankWithFile substitutes the default before calling.
     */
    public static boolean isBlank(BufferedImage image, BlankRule blankRule) {
        long count = 0;
        int height = image.getHeight();
        int width = image.getWidth();
        //count 大于area 时 即认为是空白的,避免后续的扫描
        double areaFactor = width * height * blankRule.rate;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                Color c = new Color(image.getRGB(x, y));
                // Only neutral grays are counted: all channels equal and at least 248, so
                // (250,250,249) is not counted.
                if (c.getRed() == c.getGreen() && c.getRed() == c.getBlue() && c.getRed() >= 248) {
                    count++;
                    // Example: a 612x792 image with rate 0.99 gives an areaFactor of 479,856.96,
                    // so the scan returns true as soon as the 479,857th light pixel is found.
                    if (count >= areaFactor) {
                        //超过阈值时，后续不再进行统计，大大提升效率
                        return true;
                    }
                }
            }
        }
        // A zero-size image gives areaFactor 0 and returns true here.
        return count >= areaFactor;
    }



    /**
     * Shared default used when isBlankWithFile gets a null rule.
     */
    public static BlankRule DEFAULT_BLANK_RULE = new BlankRule();
    private static   class BlankRule {
        //任意一页空白则认为是空白
        public boolean onePageBlank = true;
        //白色像素占比超过该百分比即为空白
        public float rate = 0.99f;
    }

    public static void isBlankWithFile(File file, BlankRule blankRule, ExtraInfo info) {
        // Falling back here keeps isBlank from dereferencing a null rule.
        if (blankRule == null) {
            blankRule = DEFAULT_BLANK_RULE;
        }
        PDDocument pdf = null;
        int numPage = 0;
        try {
            //加载pdf文件
            pdf = info.getPdf();
            // When info has no document, no pages are checked and no blank pages are recorded.
            if (pdf != null) {
                //构建渲染器
                PDFRenderer pdfRenderer = new PDFRenderer(pdf);
                numPage = info.numPage;
                for (int i = 0; i < numPage; i++) {
                    BufferedImage image = info.getImages().get(i).getImage();
                    if (isBlank(image, blankRule)) {
                        // Blank pages are recorded in info as 1-based page numbers.
                        info.addBlankPageNum(i + 1);
                    }
                }
            }
        } catch (Exception e) {
            logger.error("文件判断是否是空白(isBlankWithFile):{} {}", file.getAbsolutePath(), e.getMessage(), e);
        } finally {
            if (pdf != null) {
                try {
                    pdf.close();
                } catch (IOException e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * pdf 倾斜
     */
    public static InclineRule DEFAULT_RULER = new InclineRule();
    /**
     * allowAngle is compared against the absolute deskew angle in isIncline.
     */
    public static class InclineRule {
        //目前所有情犯页都要倾斜,则当作倾斜
        public boolean onePageIncline = true;
        //允许的倾斜角度
        public float allowAngle = 1;
    }

    /**
     * 倾斜角度检测
     *
     * @param file 待检测文件
     */

    public static boolean isIncline(File file,  InclineRule inclineRule, ExtraInfo info) {
        // init runs before the null check, so it receives file even when that is null.
        info.init(file);
        if (inclineRule == null) {
            inclineRule = DEFAULT_RULER;
        }
        if (file == null) {
            return false;
        }
        // The Spire document and info are both closed in the finally block, so info is not usable
        // for further checks after this call.
        PdfDocument pdfDocument = info.pdfDocument;
        int inclinePage = 0;
        int pageSize = info.numPage;
        try {
            for (ExtraInfo.ImagePage imagePage : info.images) {
                BufferedImage image = imagePage.image;
                int height = image.getHeight();
                int width = image.getWidth();
                // Whitening writes into the page images held by info, so any later use of those
                // images sees the altered pixels.
                Color white = new Color(255, 255, 255);
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        Color c = new Color(image.getRGB(x, y));
                        //设置灰色线段为白色
                        if (isGray(c)) {
                            // Light-gray pixels (see isGray) are painted white before deskewing,
                            // so faint lines and tints do not affect the angle.
                            image.setRGB(x, y, white.getRGB());
                        }
                    }
                }
                ByteArrayOutputStream output = null;
                try {
                    output = new ByteArrayOutputStream(1024);
                    // The page is encoded to PNG in memory only because bipTextDeskew takes a
                    // stream plus a format suffix.
                    ImageIO.write(image, "PNG", output);
                    InputStream inputStream = new ByteArrayInputStream(output.toByteArray());
                    output.close();
                    float deskewDegree = bipTextDeskew(inputStream, null, "PNG");
                    // A page is counted when its angle, -1 (no content) aside, is more than
                    // allowAngle degrees either way. bipTextDeskew returns 0 on failure.
                    if (!isSame(deskewDegree, -1) && Math.abs(deskewDegree) > inclineRule.allowAngle) {
                        //该页存在倾斜角度
                        info.addInclinePageNum(imagePage.getPage());
                        inclinePage++;
                    }
                } catch (IOException ex) {
                    logger.error(ex.getMessage(), ex);
                } finally {
                    if (output != null) {
                        try {
                            output.close();
                        } catch (Exception ignored) {

                        }
                    }
                }
            }
        } finally {
            if (pdfDocument != null) {
                pdfDocument.close();
            }
            info.close();
        }
        // True only when every page counted as tilted; if there are zero pages and zero images, 0
        // == 0 also gives true.
        return pageSize == inclinePage;
    }

    /**
     * Each channel is tested on its own, so (240,235,230) is gray here while (248,248,248) is not,
     * though isBlank counts the latter as blank.
     */
    private static boolean isGray(Color c) {
        int r = c.getRed();
        int g = c.getGreen();
        int b = c.getBlue();
        int left = 228;
        int right = 248;
        //将线段的近似颜色直接置白处理
        if (in(r, left, right) && in(g, left, right) && in(b, left, right)) {
            return true;
        }
        return false;
    }

    private static boolean in(int r, int left, int right) {
        // The range is half-open: left is included and right excluded.
        return r >= left && r < right;
    }

    /**
     * Uses Spire's image extraction rather than rendering, and returns true as soon as any
     * extracted image yields a deskew angle not equal to 0.
     */
    private boolean isBlankResult(File file) throws Exception {
        PdfDocument pdfDocument = null;
        boolean blankpdfPageIsBlank = false;
        try {
            pdfDocument = new PdfDocument(new FileInputStream(file));
            Map<String, Object> ops = new HashMap<>();
            int index = 0;
            for (PdfPageBase page : pdfDocument.getPages()) {
                // Pages that are null or give no image list are skipped.
                if (page == null || page.extractImages() == null) {
                    continue;
                }
                for (BufferedImage image : page.extractImages()) {
                    ByteArrayOutputStream output = null;
                    try {
                        output = new ByteArrayOutputStream(1024);
                        ImageIO.write(image, "PNG", output);
                        InputStream inputStream = new ByteArrayInputStream(output.toByteArray());
                        output.close();
                        float deskewDegree = bipTextDeskew(inputStream, ops, "PNG");
                        // An angle of 0, which bipTextDeskew also returns on failure, moves on to
                        // the next image.
                        if (isSame(deskewDegree, 0)) {
                            continue;
                        }
                        blankpdfPageIsBlank = true;
                        break;
                    } catch (IOException ex) {
                        logger.error(ex.getMessage(), ex);
                    } finally {
                        if (output != null) {
                            output.close();
                        }
                    }

                }
                if (blankpdfPageIsBlank) {
                    return blankpdfPageIsBlank;
                }

            }
            return blankpdfPageIsBlank;
        } finally {
            if (pdfDocument != null) {
                pdfDocument.close();
            }
        }
    }

    /**
     * 计算图像的倾斜角度
     *
     * @param inputStream 图像输入流
     * @param suffix      图像格式后缀
     * @return image的偏移角度，识别失败时返回0
     */
    public static float bipTextDeskew(InputStream inputStream, Map<String, Object> ops, String suffix) {
        // The ops map is accepted but not read in this method.
        logger.info("进入文件倾斜角度验证(包含留白,倾斜):{}", inputStream);
        try {
            // dealInput loads and binarizes the image, and the deskew angle is measured on the
            // binarized result.
            SunImage in = dealInput(inputStream, suffix);
            return clrPro.getDeskewDegree(in);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        // Any failure gives 0, the same value as a straight image.
        return 0;
    }

    private static SunImage dealInput(InputStream inputStream, String suffix) {
        SunImage in = new SunImage();
        openImg(inputStream, in, suffix);
        // A one-slot array serves as an output holder; the binarize call is expected to place its
        // result in slot 0, which stays null if it does not.
        SunImage[] sunImage = {null};
        clrImageAdaptiveBinarize(in, sunImage);
        return sunImage[0];
    }

    private static void clrImageAdaptiveBinarize(SunImage in, SunImage[] out) {
        clrPro.ClrImageAdaptiveBinarize(in, out);
    }


    /**
     * Fills imgInfo with colour model, bit depth, palette size, dimensions, type and raw pixel
     * bytes, and also returns those bytes.
     */
    public static byte[] openImg(InputStream inputFile, SunImage imgInfo, String suffix) {
        byte[] imgData = null;
        BufferedImage img = null;

        try {
            // ImageIO.read returns null when no reader recognizes the stream; the next line then
            // throws, the generic catch prints it, and imgdata ends up null.
            img = ImageIO.read(inputFile);
            imgInfo.colorModel = img.getColorModel();
            // Only bmp, jpg/jpeg, tif/tiff and gif set fileType; "PNG", as passed by this class,
            // leaves fileType as it was.
            String lowerSuffix = suffix.toLowerCase();
            if (lowerSuffix.equals("bmp")) {
                imgInfo.fileType = "bmp";
            } else if (lowerSuffix.equals("jpg") || lowerSuffix.equals("jpeg")) {
                imgInfo.fileType = "jpeg";
            } else if (lowerSuffix.equals("tif") || lowerSuffix.equals("tiff")) {
                imgInfo.fileType = "tiff";
            } else if (lowerSuffix.equals("gif")) {
                imgInfo.fileType = "gif";
            }

            // Pixel size in bits sets the palette size: 1, 4 and 8 bits give 2, 16 and 256
            // entries, and any other depth gives 0.
            imgInfo.biBits = imgInfo.colorModel.getPixelSize();
            switch (imgInfo.biBits) {
                case 1:
                    imgInfo.paletteSize = 2;
                    break;

                case 4:
                    imgInfo.paletteSize = 16;
                    break;

                case 8:
                    imgInfo.paletteSize = 256;
                    break;

                case 24:
                case 32:
                    imgInfo.paletteSize = 0;
                    break;
                default:
                    imgInfo.paletteSize = 0;
                    break;
            }

            // An indexed colour model overrides the table above with its actual map size.
            if (imgInfo.colorModel instanceof IndexColorModel) {
                IndexColorModel indexColorModel = (IndexColorModel) imgInfo.colorModel;
                imgInfo.paletteSize = indexColorModel.getMapSize();
            }

            imgInfo.width = img.getWidth();
            imgInfo.height = img.getHeight();

            imgInfo.imageType = img.getType();
            // Every listed type is redrawn into a 3-byte BGR image so the byte copy below sees 24
            // bits per pixel.
            if (imgInfo.imageType == BufferedImage.TYPE_INT_RGB ||
                    imgInfo.imageType == BufferedImage.TYPE_INT_ARGB ||
                    imgInfo.imageType == BufferedImage.TYPE_INT_ARGB_PRE ||
                    imgInfo.imageType == BufferedImage.TYPE_INT_BGR ||
                    imgInfo.imageType == BufferedImage.TYPE_4BYTE_ABGR ||
                    imgInfo.imageType == BufferedImage.TYPE_4BYTE_ABGR_PRE ||
                    imgInfo.imageType == BufferedImage.TYPE_USHORT_565_RGB ||
                    imgInfo.imageType == BufferedImage.TYPE_USHORT_555_RGB ||
                    imgInfo.imageType == BufferedImage.TYPE_CUSTOM
            ) {
                //这几种类型统一转换成TYPE_3BYTE_BGR
                BufferedImage bgrImage = new BufferedImage(imgInfo.width, imgInfo.height, BufferedImage.TYPE_3BYTE_BGR);
                Graphics2D graphics = bgrImage.createGraphics();
                graphics.setBackground(Color.white);
                graphics.drawImage(img, 0, 0, null);
                img = bgrImage;
                imgInfo.imageType = BufferedImage.TYPE_3BYTE_BGR;
                imgInfo.biBits = 24;
            }

            WritableRaster raster = img.getRaster();
            DataBuffer dataBuffer = raster.getDataBuffer();
            //计算图像数据总长(字节单位)
            int lnBytes = (imgInfo.width * imgInfo.biBits + 7) / 8;
            int dataLength = lnBytes * imgInfo.height;
            int bufferSize = dataBuffer.getSize();
            // When the buffer holds exactly the packed rows, its backing array is used directly
            // without copying.
            if (dataLength == bufferSize) {
                imgData = ((DataBufferByte) dataBuffer).getData();
            } else {
                // Otherwise rows carry padding, and only the first lnBytes of each stride-long row
                // are copied, provided the buffer covers all rows.
                ComponentSampleModel csm = (ComponentSampleModel) raster.getSampleModel();
                int stride = csm.getScanlineStride();
                // If the buffer is too small for stride times height, imgData stays null.
                if (bufferSize >= stride * imgInfo.height) {
                    imgData = new byte[dataLength];
                    byte[] bufferData = ((DataBufferByte) dataBuffer).getData();
                    //逐行复制图像数据
                    for (int i = 0; i < imgInfo.height; i++) {
                        for (int j = 0; j < lnBytes; j++) {
                            imgData[i * lnBytes + j] = bufferData[i * stride + j];
                        }
                    }
                }
            }
        } catch (IOException ioException) {
            // Errors are printed rather than thrown, so callers detect failure only through a null
            // imgdata; a buffer that is not byte-based also ends here, via the ClassCastException.
            System.out.println(ioException.getMessage());
        } catch (Exception exception) {
            System.out.println(exception.getMessage());
        } finally {
            System.gc();
        }
        // imgdata is assigned on every path, including null after a failure.
        imgInfo.imgdata = imgData;
        return imgData;
    }

    private static boolean isSame(float a, float b) {
        // Values count as equal when they differ by less than 0.0001 in either direction.
        return a - b > -0.0001 && a - b < 0.0001;
    }

    /**
     * Read once, when the class loads.
     */
    private static String javaIoTemp = System.getProperty("java.io.tmpdir");


    public static String watermarkPngGetIfNot(String watermarkTest) {
        // The file lies in the temp directory whether or not java.io.tmpdir ends with a separator.
        String fullPath = new File(javaIoTemp, watermarkTest + ".png").getPath();
        // The watermark text alone names the cached file, so an existing PNG for the same text is
        // reused as it is.
        File file = new File(fullPath);
        if (file.exists()) {
            return fullPath;
        }
        // blank.png is read as a stream, so it is found inside a jar or under a path with spaces
        // too; paintWaterMarkPhoto reads a temp copy of it. A missing resource throws here.
        File inputFile = FileUtil.writeFromStream(PdfUtils.class.getClassLoader().getResourceAsStream("blank.png"),
                FileUtil.createTempFile(".png", true));
        // The watermark is drawn onto the temporary copy of blank.png and written to the cache
        // path, and the copy is then deleted.
        paintWaterMarkPhoto(inputFile.getPath(), fullPath, watermarkTest);
        FileUtil.del(inputFile);
        return fullPath;
    }

    public static void paintWaterMarkPhoto(String inputFile, String outputFile, String watermarkText) {
        // Defaults are a 12-point font and an opacity of 0.3.
        paintWaterMarkPhoto(inputFile, outputFile, watermarkText, 12, 0.3F);
    }

    public static void paintWaterMarkPhoto(String inputFile, String outputFile, String watermarkText, int fontSize, float alpha) {
        // With Java2D's downward y axis, a negative angle turns the text counter-clockwise on
        // screen.
        double rotationAngle = -Math.PI / 4; // 逆时针旋转45度

        try {
            BufferedImage inputImage = ImageIO.read(new File(inputFile));

            BufferedImage outputImage = new BufferedImage(
                    inputImage.getWidth(),
                    inputImage.getHeight(),
                    BufferedImage.TYPE_INT_ARGB);

            Graphics2D graphics = outputImage.createGraphics();

            graphics.drawImage(inputImage, 0, 0, null);

            // The composite is set after the source image has been drawn, so only the watermark
            // text is translucent.
            AlphaComposite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
            graphics.setComposite(alphaComposite);

            // If no font of this family is installed, Java substitutes a default font, which
            // changes the text width used below.
            graphics.setFont(new Font("宋体", Font.BOLD, fontSize));
            graphics.setColor(new Color(200, 200, 200));

            AffineTransform transform = new AffineTransform();
            // Rotation is about the image centre, and setTransform replaces the graphics' default
            // transform rather than adding to it.
            transform.rotate(rotationAngle, outputImage.getWidth() / 2.0, outputImage.getHeight() / 2.0);
            graphics.setTransform(transform);

            FontMetrics fontMetrics = graphics.getFontMetrics();
            // Position is computed in unrotated coordinates; a 400x200 image with text 60 wide and
            // 14 high gives x = 170 and y = 93, and y is the text baseline.
            int x = (outputImage.getWidth() - fontMetrics.stringWidth(watermarkText)) / 2;
            int y = (outputImage.getHeight() - fontMetrics.getHeight()) / 2;

            graphics.drawString(watermarkText, x, y);

            // The result is always written as PNG with an alpha channel, whatever the output
            // file's extension.
            ImageIO.write(outputImage, "PNG", new File(outputFile));

            System.out.println("水印已成功添加到图片中。");
        } catch (IOException e) {
            System.out.println("发生错误: " + e.getMessage());
        }
    }


}
