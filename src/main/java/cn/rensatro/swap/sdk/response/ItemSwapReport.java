/*
 * Wraps a single report payload string behind a Lombok-generated getter and setter.
 */
package cn.rensatro.swap.sdk.response;

import lombok.Data;

/**
 * 交换报告类
 */
@Data
public class ItemSwapReport {

    private String reportData;

}
