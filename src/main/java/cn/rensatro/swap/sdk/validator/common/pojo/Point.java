/*
 * Integer pixel coordinate; Lombok equality compares x and y.
 */
package cn.rensatro.swap.sdk.validator.common.pojo;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 像素坐标点，按坐标值比较相等
 */
@Data
@AllArgsConstructor
public class Point {
    private int x;
    private int y;
}
