/*
 * Holds one measured set of dimensions: an overall width and height plus the blank margin on each
 * of the four sides, recorded twice, once in the plain fields and once in the MM-suffixed fields.
 * The fields are public and also have getters and setters, with no range checks, so negative or
 * zero values are stored as given. Value equality and hashing cover all ten fields.
 */
package cn.rensatro.swap.sdk.validator.common.pojo;

public class SideBlank {
    /**
     * Fields are public, so writes can bypass the setters; equals and hashCode read current
     * values, so changing a field alters the hash of an instance already stored in a hash set or
     * map.
     */
    public int width ;
    public int height;
    public int leftWidth;
    public int rightWidth;
    public int upHeight;
    public int downHeight;
    public int leftWidthMM;
    public int rightWidthMM;
    public int upHeightMM;
    public int downHeightMM;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getLeftWidth() {
        return leftWidth;
    }

    public int getRightWidth() {
        return rightWidth;
    }

    public int getUpHeight() {
        return upHeight;
    }

    public int getDownHeight() {
        return downHeight;
    }

    public int getLeftWidthMM() {
        return leftWidthMM;
    }

    public int getRightWidthMM() {
        return rightWidthMM;
    }

    public int getUpHeightMM() {
        return upHeightMM;
    }

    public int getDownHeightMM() {
        return downHeightMM;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLeftWidth(int leftWidth) {
        this.leftWidth = leftWidth;
    }

    public void setRightWidth(int rightWidth) {
        this.rightWidth = rightWidth;
    }

    public void setUpHeight(int upHeight) {
        this.upHeight = upHeight;
    }

    public void setDownHeight(int downHeight) {
        this.downHeight = downHeight;
    }

    public void setLeftWidthMM(int leftWidthMM) {
        this.leftWidthMM = leftWidthMM;
    }

    public void setRightWidthMM(int rightWidthMM) {
        this.rightWidthMM = rightWidthMM;
    }

    public void setUpHeightMM(int upHeightMM) {
        this.upHeightMM = upHeightMM;
    }

    public void setDownHeightMM(int downHeightMM) {
        this.downHeightMM = downHeightMM;
    }

    /**
     * Two instances are equal only when all ten int fields match, checked in declaration order
     * with an early return on the first difference.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof SideBlank)) return false;
        final SideBlank other = (SideBlank) o;
        // Asks the other object whether it accepts this one, so a subclass that overrides canEqual
        // to require its own type refuses equality with a plain SideBlank in both directions.
        if (!other.canEqual(this)) return false;
        if (this.getWidth() != other.getWidth()) return false;
        if (this.getHeight() != other.getHeight()) return false;
        if (this.getLeftWidth() != other.getLeftWidth()) return false;
        if (this.getRightWidth() != other.getRightWidth()) return false;
        if (this.getUpHeight() != other.getUpHeight()) return false;
        if (this.getDownHeight() != other.getDownHeight()) return false;
        if (this.getLeftWidthMM() != other.getLeftWidthMM()) return false;
        if (this.getRightWidthMM() != other.getRightWidthMM()) return false;
        if (this.getUpHeightMM() != other.getUpHeightMM()) return false;
        if (this.getDownHeightMM() != other.getDownHeightMM()) return false;
        return true;
    }

    /**
     * Hook for subclasses; returning true for any SideBlank keeps equals symmetric between this
     * class and subclasses that do not override it.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof SideBlank;
    }

    /**
     * Combines the fields in the same order as equals, so equal objects get equal hashes; e.g.
     * width 3 then height 4 gives 1*59+3 = 62, then 62*59+4 = 3662 before the remaining fields.
     * Large values overflow and wrap as int arithmetic.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getWidth();
        result = result * PRIME + this.getHeight();
        result = result * PRIME + this.getLeftWidth();
        result = result * PRIME + this.getRightWidth();
        result = result * PRIME + this.getUpHeight();
        result = result * PRIME + this.getDownHeight();
        result = result * PRIME + this.getLeftWidthMM();
        result = result * PRIME + this.getRightWidthMM();
        result = result * PRIME + this.getUpHeightMM();
        result = result * PRIME + this.getDownHeightMM();
        return result;
    }

    public String toString() {
        return "SideBlank(width=" + this.getWidth() + ", height=" + this.getHeight() + ", leftWidth=" + this.getLeftWidth() + ", rightWidth=" + this.getRightWidth() + ", upHeight=" + this.getUpHeight() + ", downHeight=" + this.getDownHeight() + ", leftWidthMM=" + this.getLeftWidthMM() + ", rightWidthMM=" + this.getRightWidthMM() + ", upHeightMM=" + this.getUpHeightMM() + ", downHeightMM=" + this.getDownHeightMM() + ")";
    }
}
