/*
 * Pairs an archive directory name with the ArchiveFileDetail entries filed under it, for
 * serialization.
 */
package cn.rensatro.swap.sdk.command;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class ArchiveFile implements Serializable {

    /**
     * 归档目录名称
     */
    private String fileDirectoryName;

    /**
     * 目录下文件
     */
    private List<ArchiveFileDetail> archiveFileInfos;
}
