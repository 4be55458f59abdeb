package cn.rensatro.swap.sdk.command;

import lombok.Data;

import java.io.Serializable;

/**
 * 办理流程环节
 */
@Data
public class Process implements Serializable {

    /**
     * 环节名称
     */
    private String nodeName;

    /**
     * 经办部门名称
     */
    private String departmentName;

    /**
     * 经办部门编码
     */
    private String departmentCode;

    /**
     * 经办人
     */
    private String author;

    /**
     * 意见类型
     */
    private String type;

    /**
     * 意见内容
     */
    private String body;

    /**
     * 办理时间
     */
    private String modified;
}
