/*
 * Holds a horizontal and a vertical DPI value. Both start at -1 when built with the no-argument
 * constructor.
 */
package cn.rensatro.swap.sdk.validator.common.pojo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Dpi{
    public int xDpi = -1;
    public int yDpi = -1;

    public int getXDpi() {
        return xDpi;
    }

    public int getYDpi() {
        return yDpi;
    }

    public void setXDpi(int xdpi) {
        xDpi = xdpi;
    }

    public void setYDpi(int ydpi) {
        yDpi = ydpi;
    }

}
