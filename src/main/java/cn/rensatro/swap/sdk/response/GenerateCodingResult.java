/*
 * Holds a coding outcome through Lombok accessors: the document path and number, the archive time,
 * and the task and business codes.
 */
package cn.rensatro.swap.sdk.response;

import lombok.Data;

import java.util.Date;

/**
 * 编码结果
 */
@Data
public class GenerateCodingResult {

    private String documentFilePath;

    private Date archiveTime;

    private String documentNumber;

    private String taskCode;

    private String businessCode;

}
