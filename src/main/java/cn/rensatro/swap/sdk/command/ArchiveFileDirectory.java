/*
 * Serializable wrapper holding the full list of ArchiveFile directory entries.
 */
package cn.rensatro.swap.sdk.command;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class ArchiveFileDirectory implements Serializable {
    /**
     * 文件目录
     */
    private List<ArchiveFile> fileDirectory;
}
