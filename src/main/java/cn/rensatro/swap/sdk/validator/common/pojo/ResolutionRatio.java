/*
 * Image width and height in pixels, set together through the all-args constructor.
 */
package cn.rensatro.swap.sdk.validator.common.pojo;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 图像分辨率（像素）
 */
@Data
@AllArgsConstructor
public class ResolutionRatio {
    private int width;
    private int height;
}
