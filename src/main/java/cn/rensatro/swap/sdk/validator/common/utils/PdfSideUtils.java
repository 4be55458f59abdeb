/*
 * Measures the margins of a rendered page image. The image is split at an RGB average of 127, and
 * twoValueByInt finds the box around the dark pixels and counts them. side turns the pixel
 * positions into centimetres on a 21 × 29.7 cm A4 sheet, prints them and stores them in ExtraInfo.
 * If there are no dark pixels, or they are at most one in a thousand, the page is treated as a
 * possible blank instead.
 */
package cn.rensatro.swap.sdk.validator.common.utils;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PdfSideUtils {

    public static void side(File file, BufferedImage image, PdfUtils.SideRule sideRule, ExtraInfo info) throws IOException {
        Map<String, Integer> map = twoValueByInt(image, 127);
        //纸张尺寸A4
        Double A4width = 21D;
        Double A4height = 29.7D;
        int width = image.getWidth();
        int height = image.getHeight();
            int minX = map.get("minX");
            int maxX = map.get("maxX");
            int minY = map.get("minY");
            int maxY = map.get("maxY");
            int all = map.get("all");
            int black = map.get("black");

        // The first test is the untouched sentinels, meaning no dark pixel. The second test means
        // at most 0.1% of pixels are dark, and the long product keeps black * 1000 from
        // overflowing int.
        if ((maxX == 0 && maxY == 0 && minX == 9999 && minY == 9999) || (black*1000L) <= all) {
            // Only a strictly smaller share marks the page blank, e.g. 1,500 dark of 2,000,000
            // pixels gives 1,500,000 < 2,000,000. At exactly 0.1%, ExtraInfo is left unchanged.
            if ((black*1000L) < all) {
                String name = file.getName();
                // The base name is the text before the first dot in the file name.
                String baseName = name.substring(0, name.indexOf("."));
                System.out.println(baseName + ".pdf该文件中含有少量阴影部分疑似空白页，检测未通过，请核对,");
                info.setIsBlank(true);
            }
        } else {
            //(像素 / 图片像素总值) * 纸张尺寸
            //       最小x       图片宽度   纸张尺寸
            Double leftMessage = getProportion(minX, width, A4width);
            System.out.println("左侧留白长度:" + leftMessage + "cm");
            info.setLeftBlankDistance(leftMessage);
            // The right and bottom margins subtract from the sheet size, so they are rounded to
            // two decimals again.
            Double right = A4width - getProportion(maxX, width, A4width);
            String rightText = String.format(Locale.ROOT, "%.2f", right);
            Double rightMessage = Double.parseDouble(rightText);
            System.out.println("右侧留白长度:" + rightMessage + "cm");
            info.setRightBlankDistance(rightMessage);
            Double upperMessage = getProportion(minY, height, A4height);
            System.out.println("上侧侧留白长度:" + upperMessage + "cm");
            info.setTopBlankDistance(upperMessage);
            Double below = A4height - getProportion(maxY, height, A4height);
            String belowText = String.format(Locale.ROOT, "%.2f", below);
            Double belowMessage = Double.parseDouble(belowText);
            System.out.println("下侧留白长度:" + belowMessage + "cm");
            info.setBottomBlankDistance(belowMessage);
            info.setIsBlank(false);
        }
    }

    /**
     * Returns value / total × scale, rounded to two decimals. Locale.ROOT keeps "." as the decimal
     * separator so parseDouble can read the text back. A zero total gives NaN or Infinity, which
     * the BigDecimal constructor rejects with NumberFormatException.
     */
    private static Double getProportion(int value,int total,Double scale){
        Double valueDouble = value * 1D;
        Double totalDouble = total * 1D;
        Double proportion = valueDouble / totalDouble;
        BigDecimal proportionDecimal = new BigDecimal(proportion.toString());
        BigDecimal scaleDecimal = new BigDecimal(scale.toString());
        Double scaled = proportionDecimal.multiply(scaleDecimal).doubleValue();
        String scaledText = String.format(Locale.ROOT, "%.2f", scaled);
        return Double.parseDouble(scaledText);
    }

    /**
     * 获取像素值
     *
     * @param bimg 图片
     * @param threshold 低于这个值的为黑色像素
     * @return 黑色像素的边界坐标、黑色像素点数与所有像素点数
     */
    private static Map<String, Integer> twoValueByInt(BufferedImage bimg, int threshold) {
        // The bounds start at 9999 and 0, so they keep those values only when no pixel is dark.
        // all is the product of height and width in int.
        HashMap<String,Integer> XYAxisLimitValue = new HashMap<String,Integer>();
        int wid = bimg.getWidth();
        int hei = bimg.getHeight();
        int all = hei * wid;
        int black = 0;

        int maxX = 0;
        int maxY = 0;
        int minX = 9999;
        int minY = 9999;

        for (int y = 0; y < hei; y++) {
            for (int x = 0; x < wid; x++) {
                // Built from the RGB int alone, so alpha is ignored.
                Color color = new Color(bimg.getRGB(x, y));
                // 灰度取RGB三通道的平均值
                int avg = (color.getBlue() + color.getGreen() + color.getRed()) / 3;
                if (avg < threshold) {// 黑(≈0) < threshold 白 (≈255)
                    black++;
                    if (maxX < x) {
                        maxX = x;
                    }
                    if (minX > x) {
                        minX = x;
                    }
                    if (maxY < y) {
                        maxY = y;
                    }
                    if (minY > y) {
                        minY = y;
                    }
                }

            }
        }
        XYAxisLimitValue.put("maxX",maxX);
        XYAxisLimitValue.put("minX",minX);
        XYAxisLimitValue.put("maxY",maxY);
        XYAxisLimitValue.put("minY",minY);
        XYAxisLimitValue.put("all",all);
        XYAxisLimitValue.put("black",black);
        return XYAxisLimitValue;

    }
}
