/*
 * Describes one archived file by its format, size, name, creation time and storage path.
 */
package cn.rensatro.swap.sdk.command;

import lombok.Data;

import java.io.Serializable;

/**
 * Size and creation time stay Strings, so no unit or date format is checked.
 */
@Data
public class ArchiveFileDetail implements Serializable {

    /**
     * 格式信息
     */
    private String formatInformation;

    /**
     * 文件大小
     */
    private String computerFileSize;

    /**
     * 文件名称
     */
    private String computerFileName;

    /**
     * 文件创建时间
     */
    private String computerFileCreationTime;

    /**
     * 文件存储路径
     */
    private String computerFileStoragePath;
}
