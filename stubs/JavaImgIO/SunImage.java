// Stand-in for the closed-source image library class JavaImgIO.SunImage (not served by any
// registry): a plain holder of a decoded image, filled the way the SDK's openImg fills it.
package JavaImgIO;

import java.awt.image.ColorModel;

/**
 * 图像数据
 * <p>
 * imgdata holds height rows of (width * biBits + 7) / 8 bytes each, with no row padding:
 * 24 bits are B, G, R bytes per pixel; 1, 2, 4 and 8 bits are packed most significant bits first
 * and are palette indexes when colorModel is an IndexColorModel, grey levels otherwise.
 */
public class SunImage {

    public ColorModel colorModel;

    public String fileType;

    public int biBits;

    public int paletteSize;

    public int width;

    public int height;

    /**
     * BufferedImage.TYPE_* constant
     */
    public int imageType;

    public byte[] imgdata;
}
