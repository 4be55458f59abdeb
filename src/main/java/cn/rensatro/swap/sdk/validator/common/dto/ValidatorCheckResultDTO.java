/*
 * Holds the outcome of one validation run as a serializable record. Lombok generates accessors,
 * equals, hashCode, toString, and no-arg and all-args constructors, with arguments in field order.
 * The record ties the rule id to status, checked path, callback path, scene, audit fields, and
 * file, checksum and host-environment details. All of these are kept as strings, except the dates
 * and the file count. Because of the underscored field name, Lombok produces getCheck_status and
 * setCheck_status.
 */
package cn.rensatro.swap.sdk.validator.common.dto;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description: 校验结果实体
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ValidatorCheckResultDTO  implements Serializable {
    /**
     * Java serialization compares this value when reading an instance, so changing it makes
     * earlier serialized forms fail to load.
     */
    private static final long serialVersionUID = -8683727558347985701L;
    //ID
    private String id;
    //校验规则表id
    private String validatorId;
    //校验状态
    private String check_status;
    //校验路径
    private String checkFilePath;
    //失败业务结果
    private String checkResult;
    //回调路径
    private String callBackPath;
    //校验场景名称
    private String sceneName;
    //校验场景code
    private String sceneCode;
    //创建时间
    private Date createDate;
    //最新更改时间
    private Date modifyDate;
    //创建人
    private String creator;
    //最新更改人
    private String modifier;
    /**
     * 来源校验规则id
     */
    private String sourceValidatorId;

    /**
     * 验收文件数量
     */
    private Integer fileCount;
    /**
     * 全宗
     */
    private String fondsStr;

    /**
     * 全宗内件数量
     */
    private String dirNum;
    /**
     * md5结果
     */
    private String md5Str;
    /**
     * 文件大小
     */
    private String fileSize;
    /**
     * cpu信息
     */
    private String cpuInfo;
    /**
     * 系统信息
     */
    private String sysInfo;
    /**
     * 内存信息
     */
    private String memberInfo;

    /**
     * 磁盘信息
     */
    private String diskInfo;
    /**
     * 数据库信息
     */
    private String dataBaseInfo;
}
