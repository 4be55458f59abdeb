/*
 * Pairs an overall check status with the material and extension check results, all through Lombok
 * accessors.
 */
package cn.rensatro.swap.sdk.response;

import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 功能描述: 校验结果
 * </p>
 */
@Data
public class TaskArchiveCheckResult {

    private Integer status;

    /**
     * Both lists start empty rather than null, so callers can add results without a null check,
     * though the setters can still replace them with null.
     */
    private List<TaskArchiveMaterialCheckResult> materialCheckResultList = new ArrayList<>();
    private List<TaskArchiveExtendResult> extendCheckResultList = new ArrayList<>();


}
