/*
 * Holds one material check row as a tree node; Lombok generates accessors, equality and toString.
 */
package cn.rensatro.swap.sdk.response;

import java.util.List;

import lombok.Data;

@Data
public class TaskArchiveMaterialCheckResult {

    private String serialNo;

    private String material;

    private String necessity;

    private String groupNum;

    private String archiveMethod;

    private String tolerance;

    /**
     * Boxed Boolean, so it stays null until set.
     */
    private Boolean result;

    private List<TaskArchiveMaterialCheckResult> children;
}
