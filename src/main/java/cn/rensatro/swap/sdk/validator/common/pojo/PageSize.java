/*
 * Page width and height in millimetres, stored as doubles.
 */
package cn.rensatro.swap.sdk.validator.common.pojo;

import lombok.Data;

/**
 * 页面尺寸（毫米）
 */
@Data
public class PageSize {
    private double width;
    private double height;
}
