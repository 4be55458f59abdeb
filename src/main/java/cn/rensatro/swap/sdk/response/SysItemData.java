/*
 * Aggregates an item's exchange state through Lombok accessors: project, status, storage location
 * with its sm3 value, category, lifecycle and log lists, and the swap log and report.
 */
package cn.rensatro.swap.sdk.response;

import lombok.Data;

import java.util.List;

/**
 * 包裹项传递后的抽象包装
 */
@Data
public class SysItemData {

    private String projectId;

    private List<LifeCycle> cycleList;

    /**
     * Integer rather than int, so an unset status stays null.
     */
    private Integer status;

    private String ossId;

    private String sm3;

    private String storagePath;

    private String categoryCode;

    private String categoryName;

    private List<ItemLog> itemLogList;

    private ItemSwapLog swapLog;

    private ItemSwapReport swapReport;

}
