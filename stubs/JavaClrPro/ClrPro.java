// Stand-in for the closed-source image library class JavaClrPro.ClrPro (not served by any
// registry): skew detection by a projection-profile search and adaptive binarisation by a local
// mean threshold (Bradley-Roth), in plain JDK code on JavaImgIO.SunImage data.
package JavaClrPro;

import JavaImgIO.SunImage;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.util.Arrays;

/**
 * 图像处理：倾斜角度检测、自适应二值化
 */
public class ClrPro {

    /**
     * Angles are searched in tenths of a degree over -15..+15 degrees.
     */
    private static final int MAX_TENTHS = 150;

    private static final int COARSE_TENTHS = 5;

    /**
     * A pixel darker than its local mean by more than this percentage is foreground.
     */
    private static final int DARKER_PERCENT = 15;

    /**
     * 计算图像内容的倾斜角度(度，精度 0.1 度)
     * <p>
     * Positive when the content is turned clockwise as displayed (lines fall to the right); rotate
     * by the negative angle to level it. Pixels with a grey level below 128 are content. Returns -1
     * when there is no image data or no content to measure.
     */
    public float getDeskewDegree(SunImage image) {
        if (image == null || image.imgdata == null) {
            return -1;
        }
        int w = image.width;
        int h = image.height;
        int[] lut = grayLevels(image);
        int[] row = new int[w];
        int[] xs = new int[1024];
        int[] ys = new int[1024];
        int n = 0;
        for (int y = 0; y < h; y++) {
            grayRow(image, lut, y, row);
            for (int x = 0; x < w; x++) {
                if (row[x] < 128) {
                    if (n == xs.length) {
                        xs = Arrays.copyOf(xs, n * 2);
                        ys = Arrays.copyOf(ys, n * 2);
                    }
                    xs[n] = x;
                    ys[n] = y;
                    n++;
                }
            }
        }
        if (n == 0) {
            return -1;
        }
        int best = bestAngle(xs, ys, n, w, h, -MAX_TENTHS, MAX_TENTHS, COARSE_TENTHS);
        best = bestAngle(xs, ys, n, w, h, Math.max(-MAX_TENTHS, best - COARSE_TENTHS + 1),
                Math.min(MAX_TENTHS, best + COARSE_TENTHS - 1), 1);
        return best / 10f;
    }

    /**
     * 自适应二值化，结果(1 位黑白图，0 为黑)放入 out[0]
     *
     * @return 0 成功，-1 输入无图像数据(out[0] 不变)
     */
    public int ClrImageAdaptiveBinarize(SunImage in, SunImage[] out) {
        if (in == null || in.imgdata == null) {
            return -1;
        }
        int w = in.width;
        int h = in.height;
        int[] lut = grayLevels(in);
        int[] row = new int[w];
        byte[] gray = new byte[w * h];
        for (int y = 0; y < h; y++) {
            grayRow(in, lut, y, row);
            for (int x = 0; x < w; x++) {
                gray[y * w + x] = (byte) row[x];
            }
        }

        // Local mean over a (2 * half + 1) square window: column sums slide down the rows, a
        // prefix sum over them gives each window's total.
        int half = Math.max(7, Math.min(w, h) / 16);
        int lnBytes = (w + 7) / 8;
        byte[] data = new byte[lnBytes * h];
        int[] colSum = new int[w];
        long[] prefix = new long[w + 1];
        int top = 0;
        int bottom = 0;
        for (int y = 0; y < h; y++) {
            for (; bottom < Math.min(h, y + half + 1); bottom++) {
                for (int x = 0; x < w; x++) {
                    colSum[x] += gray[bottom * w + x] & 0xff;
                }
            }
            for (; top < y - half; top++) {
                for (int x = 0; x < w; x++) {
                    colSum[x] -= gray[top * w + x] & 0xff;
                }
            }
            for (int x = 0; x < w; x++) {
                prefix[x + 1] = prefix[x] + colSum[x];
            }
            int rows = bottom - top;
            for (int x = 0; x < w; x++) {
                int x0 = Math.max(0, x - half);
                int x1 = Math.min(w, x + half + 1);
                long sum = prefix[x1] - prefix[x0];
                long area = (long) (x1 - x0) * rows;
                if ((gray[y * w + x] & 0xff) * area * 100 > sum * (100 - DARKER_PERCENT)) {
                    data[y * lnBytes + (x >> 3)] |= (byte) (0x80 >>> (x & 7));
                }
            }
        }

        byte[] levels = {0, (byte) 255};
        SunImage binary = new SunImage();
        binary.colorModel = new IndexColorModel(1, 2, levels, levels, levels);
        binary.fileType = in.fileType;
        binary.biBits = 1;
        binary.paletteSize = 2;
        binary.width = w;
        binary.height = h;
        binary.imageType = BufferedImage.TYPE_BYTE_BINARY;
        binary.imgdata = data;
        out[0] = binary;
        return 0;
    }

    /**
     * The angle (tenths of a degree) in from..to, every step, whose row profile of the content
     * pixels is sharpest (largest sum of squared row counts); ties go to the angle nearest zero.
     */
    private static int bestAngle(int[] xs, int[] ys, int n, int w, int h, int from, int to, int step) {
        int best = from;
        long bestScore = -1;
        int[] bins = new int[h + 2 * w + 1];
        for (int t = from; t <= to; t += step) {
            double a = Math.toRadians(t / 10.0);
            double sin = Math.sin(a);
            double cos = Math.cos(a);
            Arrays.fill(bins, 0);
            for (int i = 0; i < n; i++) {
                // Row of the pixel once the content is turned back by the angle, shifted by w so
                // that it is never negative.
                bins[(int) (ys[i] * cos - xs[i] * sin + w + 0.5)]++;
            }
            long score = 0;
            for (int b : bins) {
                score += (long) b * b;
            }
            if (score > bestScore || (score == bestScore && Math.abs(t) < Math.abs(best))) {
                bestScore = score;
                best = t;
            }
        }
        return best;
    }

    /**
     * Grey level of each pixel value for images of up to 8 bits, from the palette when there is
     * one; null for 24-bit images.
     */
    private static int[] grayLevels(SunImage image) {
        if (image.biBits == 24) {
            return null;
        }
        int max = (1 << image.biBits) - 1;
        int[] lut = new int[max + 1];
        for (int v = 0; v <= max; v++) {
            if (image.colorModel instanceof IndexColorModel) {
                IndexColorModel palette = (IndexColorModel) image.colorModel;
                lut[v] = luma(palette.getRed(v), palette.getGreen(v), palette.getBlue(v));
            } else {
                lut[v] = v * 255 / max;
            }
        }
        return lut;
    }

    /**
     * Grey levels of row y; rows are (width * biBits + 7) / 8 bytes, 24-bit pixels are B, G, R and
     * smaller pixels are packed most significant bits first.
     */
    private static void grayRow(SunImage image, int[] lut, int y, int[] row) {
        byte[] d = image.imgdata;
        int bits = image.biBits;
        int base = y * ((image.width * bits + 7) / 8);
        for (int x = 0; x < image.width; x++) {
            if (lut == null) {
                int o = base + x * 3;
                row[x] = luma(d[o + 2] & 0xff, d[o + 1] & 0xff, d[o] & 0xff);
            } else {
                int bit = x * bits;
                row[x] = lut[((d[base + (bit >> 3)] & 0xff) >> (8 - bits - (bit & 7))) & (lut.length - 1)];
            }
        }
    }

    private static int luma(int r, int g, int b) {
        return (r * 299 + g * 587 + b * 114) / 1000;
    }
}
