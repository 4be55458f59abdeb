package cn.rensatro.swap.sdk.response;

import lombok.Data;

/**
 * 电子文件读取路径
 */
@Data
public class ArchiveFilePath {

    /**
     * 源文件路径
     */
    private String sourcePath;

    /**
     * 目标目录路径
     */
    private String targetPath;
}
