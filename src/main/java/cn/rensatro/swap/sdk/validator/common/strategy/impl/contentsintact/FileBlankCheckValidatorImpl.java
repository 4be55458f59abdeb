/*
 * Flags PDFs inside an archive directory that contain a blank page, producing one CheckFailInfo
 * per failing file. validatorProcess lists the directory and checkFileWithPdfIsBlank walks it
 * recursively, loading each .pdf file's bytes into a FileHolder so that two PDF libraries can each
 * read the same content from the start. A file is flagged if any page rendered by PDFBox is at
 * least 99% near-white pixels. Otherwise each image embedded in its pages is extracted with Spire,
 * re-encoded as PNG, adaptively binarized and given to a deskew measure, and a result of -1 flags
 * the file. openImg packs a decoded image into the row-by-row byte layout that SunImage carries
 * into binarization.
 */
package cn.rensatro.swap.sdk.validator.common.strategy.impl.contentsintact;

import JavaClrPro.ClrPro;

import JavaImgIO.SunImage;

import cn.rensatro.swap.sdk.validator.common.check.constant.CheckItem;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckFailInfo;
import cn.rensatro.swap.sdk.validator.common.strategy.ValidatorConstant;
import cn.rensatro.swap.sdk.validator.common.strategy.ValidatorProcessFactory;
import cn.rensatro.swap.sdk.validator.common.strategy.impl.contentsintact.obj.IntegrityTemplateDto;
import cn.rensatro.swap.sdk.validator.common.strategy.vrannotation.ValidatorAnnotation;
import cn.rensatro.swap.sdk.validator.common.utils.ContentTransfer;

import com.spire.pdf.PdfDocument;
import com.spire.pdf.PdfPageBase;

import java.awt.Color;
import java.awt.Graphics2D;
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
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.imageio.ImageIO;

import lombok.Data;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: 文件空白检测
 */
@Data
@ValidatorAnnotation(type = ValidatorConstant.ContentDataIntegrityValidity.CONTENT_DATA_INTEGRITY_VALIDITY,source = ValidatorConstant.ContentDataIntegrityValidity.PDF_BLANK_TYPE)
public class FileBlankCheckValidatorImpl implements ValidatorProcessFactory<List<CheckFailInfo>, IntegrityTemplateDto> {

    /***
     *  日志
     */
    private static Logger logger = LoggerFactory.getLogger("validator_log");

    /**
     * pdf 类型判断  .pdf
     */
    private final static String PDF_SUFFIX = ".pdf";

    static { //指定 Java2D 使用 KCMS 色彩管理模块
        // Runs once when the class is initialized, so the property is set before any instance
        // renders or converts an image.
        System.setProperty("sun.java2d.cmm", "sun.java2d.cmm.kcms.KcmsServiceProvider");
    }

    /**
     * One instance per validator, shared by clrImageAdaptiveBinarize and bipTextDeskew.
     */
    private final ClrPro clrPro = new ClrPro();


    /**
     * Expects data.getPath() to name a directory, since the recursion starts from its listFiles
     * result; an empty directory yields an empty list, meaning the check passed.
     */
    @Override
    public List<CheckFailInfo> validatorProcess(IntegrityTemplateDto data) {

        logger.info("检测进入了pdf空白检测plugin");
        List<CheckFailInfo> checkFailInfoList = new LinkedList<>();
        String path = data.getPath();
        File file = new File(path);
        File[] files = file.listFiles();

        checkFileWithPdfIsBlank(files, data, checkFailInfoList);

        return checkFailInfoList;
    }



    /**
     * Appends to checkFailInfos rather than returning, so results from every nested directory
     * collect in the caller's single list.
     */
    public void checkFileWithPdfIsBlank(File[] files, IntegrityTemplateDto data, List<CheckFailInfo> checkFailInfos) {
        for (File fileChildren:files){
            if (fileChildren.isDirectory()) {
                checkFileWithPdfIsBlank(fileChildren.listFiles(), data, checkFailInfos);
            } else {
                String fileName = fileChildren.getName();
                // The suffix match ignores case, so both "A.PDF" and "a.pdf" are checked, while
                // any other file is skipped without a record.
                if (Objects.nonNull(fileName) && fileName.toLowerCase().endsWith(PDF_SUFFIX)) {
                    // Reads the whole file into memory once; both detection passes then rewind
                    // this buffer instead of reopening the file.
                    FileHolder fileHolder = new FileHolder(fileChildren);
                    try {
                        if (isBlankResult(fileHolder)) {
                            String errorMsg = String.format("数据包内:[%s],该文件中含有空白页,检测未通过",fileName);
                            CheckFailInfo checkFailInfo = new CheckFailInfo(data.getArchiveUUID(),data.getTitle(),errorMsg,data.getNature(),CheckItem.CONTENT_DATA_INTEGRITY.getCode());
                            checkFailInfos.add(checkFailInfo);
                        }
                    } catch (Exception e) {
                        logger.error("pdf附件检测业务异常");
                        e.printStackTrace();
                    } finally {
                        // Runs whether the check passed, failed or threw, and a throwing file adds
                        // no record, so the walk continues with the next file.
                        fileHolder.done();
                    }
                }
            }
        }
    }

    /**
     * Counts pixels whose red, green and blue are equal and at least 0xf8 until the count reaches
     * 99% of the area. For a 100×100 image that takes 9900 such pixels, and returning as soon as
     * the count is reached skips the rest of the scan. A zero-width or zero-height image gives an
     * area of 0 and is reported blank.
     */
    private static boolean isBlank(BufferedImage image) {

        long count = 0;
        int height = image.getHeight();  //源图高度
        int width = image.getWidth();   //源图宽度

        // 如果偏白色像素数量达到此值直接返回
        double areaFactor = width * height * 0.99;   //偏白色像素占总像素的99 %

        // 循环所有像素，统计偏白色像素，如果达到某值，判定为空白
        // 判断某点是否偏白色。
        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                // Color(int) reads only the RGB bits of getRGB's result, so alpha has no effect on
                // the test.
                Color c = new Color(image.getRGB(x, y));
                // 灰度一致且亮度不低于 0xf8 的像素视为偏白色
                if (c.getRed() == c.getGreen() &&
                        c.getRed() ==c.getBlue() &&
                        c.getRed() >= 0xf8) {
                    ++count;
                    // 当偏白色点达到一定数量，则返回true
                    if (count >= areaFactor) {
                        return true;
                    }
                }
            }
        }

        // Reached after a full scan only when the early return never fired, so it is true here
        // only for the zero-area case.
        if (count >= areaFactor){
            return true;
        }

        return false;
    }


    /**
     * Runs the cheaper rendered-page check first and only reaches the image-by-image deskew pass
     * when no page is near-white.
     */
    private boolean isBlankResult(FileHolder fileHolder) throws Exception {
        //对本次校验的附件名称
        String filePath = fileHolder.getFile().getPath();
        String fileName = fileHolder.getFile().getName();

        //利用pdfbox检测还是有问题 主要检测是不是白色的pdf 转成图片后还有文字识别
        boolean blankWithFile = isBlankWithFile(fileHolder);

        //如果是白色的pdf就不需要后面检测了
        if (blankWithFile) {
            return blankWithFile;
        }else {

            PdfDocument pdfDocument = null;
            boolean blankpdfPageIsBlank = false;
            try {
                // getInputStream rewinds the shared buffer, which is why Spire can read from the
                // start after PDFBox has consumed it.
                pdfDocument = new PdfDocument(fileHolder.getInputStream());
                Map<String, Object> ops = new HashMap<>();
                int index = 0;
                loopPage:
                for (PdfPageBase page : pdfDocument.getPages()) {
                    // Pages with no embedded images are never flagged by this pass, so a text-only
                    // page is judged by the rendering check alone.
                    if (page != null) {
                        // 返回bufferImage数组
                        if (page.extractImages() !=null){
                            // 1) 遍历所有图像检测处理结果正是空白页
                            for (BufferedImage image : page.extractImages()) {
                                ByteArrayOutputStream output = null;
                                try {
                                    output = new ByteArrayOutputStream(1024);
                                    // Each extracted image is re-encoded as PNG so it can be
                                    // decoded again through ImageIO in openImg.
                                    ImageIO.write(image, "PNG", output);
                                    // 使用InputStream替代字节流数组
                                    InputStream inputStream = new ByteArrayInputStream(output.toByteArray());
                                    output.close();
                                    // The "PNG" suffix matches none of openImg's branches, so
                                    // SunImage.fileType is left unchanged for these images.
                                    float deskewDegree = this.bipTextDeskew(inputStream, ops, "PNG");
                                    // -1 means the image has no content to measure, which marks
                                    // the whole file as blank and stops scanning. Any angle,
                                    // upright or tilted, and a failed deskew (0) do not flag it.
                                    if(!isSame(deskewDegree,-1.0f)){
                                        continue;
                                    }
                                    blankpdfPageIsBlank = true;
                                    break loopPage;
                                } catch (IOException ex) {
                                    logger.error(ex.getMessage(),ex);
                                } finally {
                                    if (output != null) {
                                        output.close();
                                    }
                                }
                            }
                            // Stops at the page that set the flag instead of checking the
                            // remaining pages.
                            if (blankpdfPageIsBlank){
                                return  blankpdfPageIsBlank;
                            }
                        }
                    }
                }
                // Reached only when no extracted image on any page measured -1, so it returns
                // false.
                return blankpdfPageIsBlank;
            } finally {
                if (pdfDocument != null) {
                    pdfDocument.close();
                }
            }
        }

    }

    /**
     * Compares with a tolerance of 0.0001, so -1.00005 counts as -1 but -1.001 does not.
     */
    private boolean isSame(float a, float b) {
        return a-b>-0.0001 && a-b<0.0001;
    }

    // 1.检测pdf中是否有空白页 pdf原本是不应该有空白页的
    private static boolean isBlankWithFile(FileHolder fileHolder) {
        // Any failure to load or render the PDF is logged and reported as not blank, handing the
        // file on to the image-based pass.
        PDDocument pdf = null;
        try {
            pdf = PDDocument.load(fileHolder.getInputStream());
            PDFRenderer renderer = new PDFRenderer(pdf);
            int pageIndex, numPage;
            BufferedImage pageImage;
            for (pageIndex = 0, numPage = pdf.getNumberOfPages(); pageIndex < numPage; pageIndex++) {
                // At 1 DPI a page is rendered at 1/72 of its point size, so a 612×792-point page
                // becomes roughly 9×11 pixels and isBlank sees only about a hundred pixels.
                pageImage = renderer.renderImageWithDPI(pageIndex, 1.0f, ImageType.RGB);
                if (isBlank(pageImage)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            logger.error("文件判断是否是空白(isBlankWithFile):{} {}", fileHolder.getFile().getPath(), e.getMessage(), e);
            return false;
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
     * @Description: 图片倾斜角度检测
     *
     * */
    public float bipTextDeskew(InputStream inputStream, Map<String, Object> ops, String suffix) {
        // Decodes the stream, binarizes it through dealInput and returns the angle measured by
        // clrPro.
        logger.info("进入文件倾斜角度验证(包含留白,倾斜):{}", inputStream);
        try {
            SunImage in = dealInput(inputStream, suffix);
            return clrPro.getDeskewDegree(in);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
        }
        // Any failure in decoding, binarization or measurement returns 0, which isBlankResult
        // treats as an image with content, not a blank one.
        return 0;
    }


    /**
     * Runs the deskew measurement on one local PNG from outside the validator pipeline, with no
     * PDF or archive involved.
     */
    public static void main(String[] args) throws Exception {
        String filePath = "/Users/demo/Downloads/qingxie.png";
        InputStream inputStream = Files.newInputStream(Paths.get(filePath));
        Map<String, Object> ops = new HashMap<>();
        FileBlankCheckValidatorImpl validator = new FileBlankCheckValidatorImpl();
        float deskewDegree = validator.bipTextDeskew(inputStream, ops, "png");
        System.out.println("");
    }

    /**
     * The binarized image is written into out[0] rather than returned.
     */
    private void clrImageAdaptiveBinarize(SunImage in, SunImage[] out) {
        clrPro.ClrImageAdaptiveBinarize(in, out);
    }
    /**
     * Builds a random file name ending in .pdf under the transfer temp directory; the UUID keeps
     * each name distinct.
     */
    private String createTemPath( ) {
        return ContentTransfer.mkTransferTempDir() + File.separator + UUID.randomUUID().toString() + ".pdf" ;
    }

    /**
     * The order matters: openImg must fill imgdata, width, height and bit depth on the input
     * before binarization reads it.
     */
    private SunImage dealInput(InputStream inputStream, String suffix) {
        SunImage in = new SunImage();
        openImg(inputStream, in, suffix);
        // A one-slot array serves as the output parameter for clrImageAdaptiveBinarize.
        SunImage[] sunImage = new SunImage[]{null};

        //SunImage对象的imgdata需要每次处理时候给予赋值
        clrImageAdaptiveBinarize(in, sunImage);

        // 二值化结果通过数组返回
        return sunImage[0];
    }

    //图片流读取到SunImage中
    public byte[] openImg(InputStream inputFile, SunImage imgInfo, String suffix) {
        // Returns the packed pixel rows and also stores them in imgInfo.imgdata; on any failure
        // both end up null because every exception is caught here.
        byte imgData[] = null;
        BufferedImage img = null;
        try {// 读图像数据
            // ImageIO.read returns null for an unreadable format, and the next line then throws,
            // which the generic catch turns into null image data.
            img = ImageIO.read(inputFile);
            // 将图像数据转化到数组
            imgInfo.colorModel = img.getColorModel();
            // Only bmp, jpg/jpeg, tif/tiff and gif set fileType; any other suffix leaves it as it
            // was.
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
            // Bit depth picks the palette size: 1, 4 and 8 bits give 2, 16 and 256 entries, and
            // every other depth gives no palette.
            imgInfo.biBits = imgInfo.colorModel.getPixelSize();
            switch (imgInfo.biBits) {// 颜色位数决定调色板大小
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
            // An indexed image uses its real map size instead, so an 8-bit image with 200 colors
            // gets paletteSize 200, not 256.
            if (imgInfo.colorModel instanceof IndexColorModel) {// 索引色调彩图
                IndexColorModel indexColorModel = (IndexColorModel) imgInfo.colorModel;
                imgInfo.paletteSize = indexColorModel.getMapSize();
            }
            imgInfo.width = img.getWidth();
            imgInfo.height = img.getHeight();// 计算图像大小
            imgInfo.imageType = img.getType();// 整理图像类型
            // 若图像是int像素、4字节ABGR、16位RGB或自定义格式,就将其转为24位的3字节BGR模式,以便对其进行统一处理.
            if (imgInfo.imageType == BufferedImage.TYPE_INT_RGB
                    || imgInfo.imageType == BufferedImage.TYPE_INT_ARGB
                    || imgInfo.imageType == BufferedImage.TYPE_INT_ARGB_PRE
                    || imgInfo.imageType == BufferedImage.TYPE_INT_BGR
                    || imgInfo.imageType == BufferedImage.TYPE_4BYTE_ABGR
                    || imgInfo.imageType == BufferedImage.TYPE_4BYTE_ABGR_PRE
                    || imgInfo.imageType == BufferedImage.TYPE_USHORT_565_RGB
                    || imgInfo.imageType == BufferedImage.TYPE_USHORT_555_RGB
                    || imgInfo.imageType == BufferedImage.TYPE_CUSTOM) {
                // Drawing the source onto a 3-byte BGR image turns all the listed layouts into one
                // byte-per-channel form, and biBits is reset to 24 to match.
                BufferedImage bgrImage = new BufferedImage(imgInfo.width, imgInfo.height, BufferedImage.TYPE_3BYTE_BGR);
                Graphics2D graphics = bgrImage.createGraphics();
                graphics.setBackground(Color.white);
                graphics.drawImage(img, 0, 0, null);
                img = bgrImage;
                imgInfo.imageType = BufferedImage.TYPE_3BYTE_BGR;
                imgInfo.biBits = 24;
            }
            // 读取mImgData数据
            WritableRaster raster = img.getRaster();
            // 通过raster取得图像数据缓冲区
            DataBuffer dataBuffer=raster.getDataBuffer();
            // Bytes per packed row, rounded up to whole bytes: width 101 gives (2424+7)/8 = 303 at
            // 24 bits and (101+7)/8 = 13 at 1 bit.
            int lnBytes=(imgInfo.width*imgInfo.biBits+7)/8;
            int dataLength=lnBytes*imgInfo.height;
            int bufferSize=dataBuffer.getSize();
            // A buffer of exactly height × row bytes has no row padding, so its array is used
            // directly without a copy.
            if(dataLength==bufferSize){
                //如果刚好等于则全接过来
                imgData=((DataBufferByte)dataBuffer).getData();
            }else{
                // A buffer that is not byte-based makes the DataBufferByte cast fail, and imgdata
                // stays null through the generic catch.
                ComponentSampleModel csm=(ComponentSampleModel)raster.getSampleModel();
                int stride=csm.getScanlineStride();
                // Copies each row's first lnBytes bytes from its stride-spaced start, dropping the
                // padding at the end of each row. When the buffer is smaller than stride × height,
                // nothing is copied and imgData stays null.
                if (bufferSize >= stride*imgInfo.height) {//说明是多行来的
                    imgData = new byte[dataLength];
                    byte bufferData[] = ((DataBufferByte) dataBuffer).getData();
                    for(int i=0; i<imgInfo.height; i++){
                        for(int j=0; j<lnBytes; j++){
                            imgData[i*lnBytes+j]=bufferData[i*stride+j];
                        }
                    }
                }
            }
        } catch (java.io.IOException ioEx) {// 输入输出操作出错
            System.out.println(ioEx.getMessage());
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        } finally {
            System.gc();
        }
        // Runs even after a caught failure, so imgdata is always overwritten, with null when
        // decoding did not finish.
        imgInfo.imgdata = imgData;
        return imgData;
    }

    /**
     * 文件包装类
     *
     */
    @Data
    private static class FileHolder{
        private String fileFullPath;

        private File file;

        /**
         * Holds the whole file in memory; it is null when the file could not be read.
         */
        private ByteArrayInputStream byteArrayInputStream;
        /**
         * Builds the same state as the File constructor, starting from a path string.
         */
        public FileHolder(String fileFullPath) {
            this.fileFullPath = fileFullPath;
            this.file = new File(fileFullPath);
            try{
                FileInputStream fileInputStream = new FileInputStream(file);
                byte[] bytes = new byte[(int) file.length()];
                fileInputStream.read(bytes);
                fileInputStream.close();
                byteArrayInputStream = new ByteArrayInputStream(bytes);
                // Marks position 0 so every reset() in getInputStream rewinds to the first byte.
                byteArrayInputStream.mark(0);
            }catch (Exception ex){
                byteArrayInputStream = null ;
                logger.error(ex.getMessage(),ex);
            }
        }

        /**
         * Hands out the same stream each time, rewound to the start, so a caller must finish with
         * it before the next call. When the file could not be read, the failed reset is logged and
         * null is returned.
         */
        public InputStream getInputStream() {
            try {
                byteArrayInputStream.reset();
                return byteArrayInputStream ;
            } catch (Exception ex) {
                logger.error(ex.getMessage(), ex);
                return null;
            }
        }

        /**
         * The length is read before the file is opened, and the read result is not checked, so a
         * short read leaves the rest of the array as zero bytes.
         */
        public FileHolder(File file) {
            this.file = file;
            this.fileFullPath = file.getPath();
            try{
                FileInputStream fileInputStream = new FileInputStream(file);
                byte[] bytes = new byte[(int) file.length()];
                fileInputStream.read(bytes);
                fileInputStream.close();
                byteArrayInputStream = new ByteArrayInputStream(bytes);
                byteArrayInputStream.mark(0);
            }catch (Exception ex){
                byteArrayInputStream = null ;
                logger.error(ex.getMessage(),ex);
            }
        }

        /**
         * Closes the in-memory stream; it is called from checkFileWithPdfIsBlank's finally block
         * after both detection passes are done.
         */
        public void done( ){
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (IOException e) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
    }
}
