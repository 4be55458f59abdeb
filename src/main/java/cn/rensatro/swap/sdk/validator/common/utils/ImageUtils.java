/*
 * Checks page images for tilt, blank margins, physical size, color content and blankness, each
 * public method working only on the File or BufferedImage it is given. Color tests measure how far
 * a pixel lies from the gray axis running from black to white. colorCheck and blankCheck sample
 * 500 distinct random points from getPixelsPonitRandom, while pdfColorCheck and sideBlankCheck
 * scan every pixel. The tilt check turns light gray pixels white, re-encodes the image as JPEG and
 * passes it to PdfUtils.bipTextDeskew. Physical size turns pixels into millimetres using the
 * resolution read from JFIF or EXIF metadata through the metadata-extractor library.
 */
package cn.rensatro.swap.sdk.validator.common.utils;

import cn.rensatro.swap.sdk.validator.common.pojo.Dpi;
import cn.rensatro.swap.sdk.validator.common.pojo.PageSize;
import cn.rensatro.swap.sdk.validator.common.pojo.Point;
import cn.rensatro.swap.sdk.validator.common.pojo.SideBlank;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifDirectoryBase;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.file.FileTypeDirectory;
import com.drew.metadata.jfif.JfifDirectory;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import javafx.geometry.Point3D;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 获取图片信息
 *
 */
public class ImageUtils {

    private static Logger logger = LoggerFactory.getLogger(ImageUtils.class);



    /**
     * 倾斜角
     */
    private static float inclineAngle = 1;


    /**
     * 判断图片是否倾斜
     *
     * @param  file 文件
     * @return 是否倾斜 （false-不倾斜，true-倾斜）
     */
    public static boolean inclineCheck(File file) {
        // A null file counts as not inclined. If the file cannot be read, the read or the later
        // pixel access throws, and the outer catch also returns false.
        if (null == file) {
            return false;
        }
        try {
            // 判断图片是否能够被读取
            BufferedImage image = ImageIO.read(file);
            int height = image.getHeight();
            int width = image.getWidth();
            Color white = new Color(255, 255, 255);

            // 循环图片遍历每一个像素,找出灰度点并将之改变成为白色，便于后面的处理
            // 防止 电子印章可能存在类似灰白色背景而导致的误差，影响后续的判断
            // RGB 均在 [228, 248) 范围内的像素视为灰白色背景
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    Color c = new Color(image.getRGB(i, j));
                    if (isGray(c)) {
                        image.setRGB(i, j, white.getRGB());
                    }
                }
            }

            // 计算斜角
            ByteArrayOutputStream output = null;
            try {
                output = new ByteArrayOutputStream(1024);
                // The whitened image is encoded as JPEG in memory so the deskew routine can read
                // it as a stream. Closing the byte stream afterwards does not affect the array
                // already copied into in.
                ImageIO.write(image, "JPG", output);
                InputStream in = new ByteArrayInputStream(output.toByteArray());
                output.close();

                float deskewDegree = PdfUtils.bipTextDeskew(in, null, "JPG");
                // A result of -1 is taken as no measurement and reported as not inclined.
                if (isSame(deskewDegree, -1)) {
                    return false;
                }

                // More than inclineAngle degrees either way counts as inclined.
                if (Math.abs(deskewDegree) > inclineAngle) {
                    // With the threshold of 1, a measured 1.5 or -1.2 degrees returns true here,
                    // while 0.8 falls to the else branch.
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                //ignore
            }
            // Reached only when encoding or deskewing threw; that failure is reported as not
            // inclined.
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取空白边宽高
     *
     * @param  image 图片
     * @return 获取图片四个边的空白宽高
     */
    public static SideBlank sideBlankCheck(BufferedImage image) {
        SideBlank sideBlank = new SideBlank();

        int width = image.getWidth();
        int height = image.getHeight();
        int leftWidth = -1;
        int rightWidth = 0;
        int upHeight = 0;
        int downHeight = -1;
        // Any channel below 250 marks a content pixel. leftWidth and downHeight end as the
        // smallest content column and row indexes; rightWidth and upHeight as the blank columns
        // and rows after the largest ones. An all-white image gives -1, width - 1, height - 1, -1.
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                Color color = new Color(image.getRGB(j, i));
                if (color.getRed() < 250 || color.getGreen() < 250 || color.getBlue() < 250) {
                    if (j <= leftWidth || leftWidth == -1) {
                        leftWidth = j;
                    }
                    if (j >= rightWidth) {
                        rightWidth = j;
                    }
                    if (i > upHeight) {
                        upHeight = i;
                    }
                    if (i <= downHeight || downHeight == -1) {
                        downHeight = i;
                    }
                }
            }
        }
        // Example: a 100x50 image whose only content pixel is at column 10, row 20 yields left 10,
        // right 100-1-10 = 89, up 50-1-20 = 29 and down 20.
        sideBlank.setWidth(width);
        sideBlank.setHeight(height);
        sideBlank.setLeftWidth(leftWidth);
        sideBlank.setRightWidth(width - 1 - rightWidth);
        sideBlank.setUpHeight(height - 1 - upHeight);
        sideBlank.setDownHeight(downHeight);
        return sideBlank;
    }


    /**
     * 获取图片大小
     *
     * @param  file 文件
     * @return 图片大小
     */
    public static PageSize getImageSize(File file) {
        // Returns null for a null file, for an image without a usable resolution, and for any
        // failure while reading, which is logged.
        if (null == file) {
            return null;
        }
        try {
            // 判断图片是否能够被读取
            PageSize pageSize = new PageSize();
            BufferedImage image = ImageIO.read(file);
            int heightInPixels = image.getHeight();
            int widthInPixels = image.getWidth();
            // The resolution comes from the file's metadata, not from the decoded pixels.
            Dpi dpi = getImageDPI(file);
            // 图片未记录分辨率时无从换算实际尺寸
            if (dpi.getXDpi() <= 0 || dpi.getYDpi() <= 0) {
                return null;
            }
            // 像素转毫米公式
            double width = (double) widthInPixels / dpi.getXDpi() * 2.54 * 10;
            // Pixels divided by dots per inch give inches, and times 25.4 give millimetres: 2480
            // pixels at 300 dpi is about 8.27 inches, or about 210.0 mm.
            double height = (double) heightInPixels / dpi.getYDpi() * 2.54 * 10;
            pageSize.setWidth(width);
            pageSize.setHeight(height);
            return pageSize;
        } catch (Exception e) {
            logger.error("获取图片{}的dpi信息失败,{}", file.getName(), e.getMessage());
        }
        return null;
    }

    /**
     * 彩色检查，随机选取坐标点
     *
     * @param  image 图片
     * @return 是否彩色
     */
    public static boolean colorCheck(BufferedImage image) {
        // The ratio divides by the fixed 500, so more than 10 colored samples (11 or more) mark
        // the image colored. An image with fewer than 500 pixels gets an empty sample and is
        // reported as not colored.
        int n = 500;
        int width = image.getWidth();
        int height = image.getHeight();
        Set<Point> pointSet = getPixelsPonitRandom(width, height, n);
        int colorPointNum = 0;
        for (Point point : pointSet) {
            if (pixelsPointColorCheck(image, point)) {
                colorPointNum++;
            }
        }
        if (((double) colorPointNum / n) > 0.02) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 彩色检查，遍历全部像素点
     *
     * @param  image 图片
     * @return 是否彩色
     */
    public static boolean pdfColorCheck(BufferedImage image) {
        // Uses the same distance test and 2% threshold as colorCheck, but over every pixel: a
        // 1000x1000 image needs more than 20000 colored pixels.
        int width = image.getWidth();
        int height = image.getHeight();
        int colorPointNum = 0;
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                Color color = new Color(image.getRGB(i, j));
                // 和中间线（白色）的距离
                double distance = distanceFromPointToLine(new Point3D(color.getRed(), color.getGreen(), color.getBlue()), new Point3D(0, 0, 0),
                        new Point3D(255, 255, 255));
                if (distance >= 3) {
                    colorPointNum++;
                }
            }
        }
        if (((double) colorPointNum / (width * height)) > 0.02) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 坐标点颜色检查
     *
     * @param  image 图片
     * @param  point 坐标点
     * @return 是否彩色点
     */
    public static boolean pixelsPointColorCheck(BufferedImage image, Point point) {
        // The point must lie inside the image, because getRGB may throw for coordinates outside
        // it.
        Color color = new Color(image.getRGB(point.getX(), point.getY()));
        //和中间线（白色）的距离
        double distance = distanceFromPointToLine(new Point3D(color.getRed(), color.getGreen(), color.getBlue()), new Point3D(0, 0, 0),
                new Point3D(255, 255, 255));
        // A pixel with R=G=B lies on the axis at distance 0. (100,100,103) projects to
        // (101,101,101) at about 2.45 and still counts as gray, while pure red (255,0,0) projects
        // to (85,85,85) at about 208.2.
        if (distance >= 3) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Projects p onto the infinite line through p1 and p2 and returns the Euclidean distance from
     * p to that projection. p1 and p2 must differ, or the denominator below is zero.
     */
    private static double distanceFromPointToLine(Point3D p, Point3D p1, Point3D p2){
        // t为点p在直线p1->p2上的投影相对p1->p2向量的比例

        double a = p2.getX() - p1.getX();
        double b = p2.getY() - p1.getY();
        double c = p2.getZ() - p1.getZ();
        // t is the dot product of p - p1 with the direction, divided by the direction's squared
        // length. It is not clamped, so a point past either end is measured to the line, not to
        // the segment.
        double t = ( (p.getX() - p1.getX()) * a  + (p.getY() - p1.getY()) * b + (p.getZ() - p1.getZ()) * c) /
                ( a * a + b * b + c * c);

        double px = p1.getX() + t * a;
        double py = p1.getY() + t * b;
        double pz = p1.getZ() + t * c;

        return Math.sqrt( (px-p.getX()) * (px-p.getX()) +
                (py-p.getY()) * (py-p.getY()) +
                (pz-p.getZ()) * (pz-p.getZ()) );
    }

    /**
     * 空白检查
     *
     * @param  file 文件
     * @return 是否空白
     */
    public static boolean blankCheck(File file) {
        // A sample counts as non-white under the same below-250 test that sideBlankCheck uses.
        // More than 1% of 500 samples, that is 6 or more, makes the image not blank. An image
        // under 500 pixels gets an empty sample and counts as blank, while any read failure
        // returns false.
        try {
            int n = 500;
            // 判断图片是否能够被读取
            BufferedImage image = ImageIO.read(file);
            int width = image.getWidth();
            int height = image.getHeight();
            Set<Point> pointSet = getPixelsPonitRandom(width, height, n);
            // 非白色的坐标点个数
            int unWhitePointNum = 0;
            for (Point point : pointSet) {
                Color color = new Color(image.getRGB(point.getX(), point.getY()));
                if (!(color.getRed() < 250 || color.getGreen() < 250 || color.getBlue() < 250)) {
                    continue;
                }
                unWhitePointNum++;
            }

            if (((double) unWhitePointNum / n) > 0.01) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 随机返回像素点集合
     *
     * @param  x 坐标点x上限
     * @param  y 坐标点y上限
     * @param  n 集合个数
     * @return 随机像素点列表
     */
    public static Set<Point> getPixelsPonitRandom(int x, int y, int n) {

        // n distinct points cannot fit on fewer than n cells, so this guard keeps the loop below
        // from never ending. It also returns an empty set when either bound is 0 and n is
        // positive.
        if (n > (x * y)) {
            return new HashSet<>();
        }
        Set<Point> points = new HashSet<>();
        Random random = new Random();
        // Draws repeat until the set holds n points, so each repeated coordinate costs another
        // draw, and when n is close to x*y the last draws take longer.
        while (points.size() < n) {
            int randomX = random.nextInt(x);
            int randomY = random.nextInt(y);
            points.add(new Point(randomX, randomY));
        }
        return points;
    }




    /**
     * 判断颜色是否为灰色
     *
     * @param  c 颜色
     * @return 是否为灰色
     */
    private static boolean isGray(Color c) {
        int r = c.getRed();
        int g = c.getGreen();
        int b = c.getBlue();
        int left = 228;
        int right = 248;
        // All three channels must be in range, so a tinted light pixel such as (240,240,250) is
        // left unchanged.
        if (in(r, left, right) && in(g, left, right) && in(b, left, right)) {
            return true;
        }
        return false;
    }

    private static boolean in(int r, int left, int right) {
        return r >= left && r < right;
    }

    /**
     * 判断两个浮点数大小是否相等
     *
     * @param  a 浮点数
     * @param  b 浮点数
     * @return 是否相等
     */
    private static boolean isSame(float a, float b) {
        // True when the absolute difference is below 0.0001; used to test the deskew result
        // against the -1 marker without exact float equality.
        return (a - b) > -0.0001 && (a - b) < 0.0001;
    }


    /**
     * 获取图片dpi信息
     *
     * @param  file 图片文件
     * @return dpi信息
     */
    private static Dpi getImageDPI(File file) {
        try {
            Metadata metadata = ImageMetadataReader.readMetadata(file);
            Iterable<Directory> directoryList = metadata.getDirectories();
            FileTypeDirectory fileType = null;
            JfifDirectory jfif = null;
            ExifDirectoryBase exif = null;
            // If several directories of one kind appear, the last one found wins. Of the EXIF
            // directories only IFD0, the main image's, is taken; the thumbnail's comes later.
            for (Directory directory : directoryList) {
                if (directory instanceof FileTypeDirectory) {
                    fileType = (FileTypeDirectory) directory;
                }
                if (directory instanceof JfifDirectory) {
                    jfif = (JfifDirectory) directory;
                }
                if (directory instanceof ExifIFD0Directory) {
                    exif = (ExifDirectoryBase) directory;
                }
            }
            // Without a file-type directory the default Dpi is returned and no resolution is read.
            if (fileType == null) {
                return new Dpi();
            }
            int xDpi = -1;
            int yDpi = -1;
            // JFIF resolution is used first when it is given in dots per inch (units 1; units 0 is
            // only an aspect ratio). EXIF is consulted only when a JFIF value is missing or not
            // positive. With neither present, the result is Dpi(-1, -1).
            if (jfif != null && jfif.getResUnits() == 1) {
                xDpi = jfif.getResX();
                yDpi = jfif.getResY();
            }
            if (xDpi <= 0 || yDpi <= 0) {
                if (exif != null) {
                    // 设置tag号，具体可以导入jar 包获取:com.drew.metadata.exif包下的ExifDirectoryBase
                    xDpi = exif.getInt(ExifDirectoryBase.TAG_X_RESOLUTION);
                    // If a resolution tag is missing, getInt throws; the catch below logs it and
                    // returns the default Dpi.
                    yDpi = exif.getInt(ExifDirectoryBase.TAG_Y_RESOLUTION);
                }
            }
            return new Dpi(xDpi, yDpi);
        } catch (Exception e) {
            logger.error("获取图片{}的dpi信息失败,{}", file.getName(), e.getMessage());
        }
        return new Dpi();
    }


}
