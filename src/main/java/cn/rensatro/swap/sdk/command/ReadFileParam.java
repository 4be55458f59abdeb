/*
 * Lombok-generated data holder for reading archive files: two root directories, a document number
 * and the archive file entries, built through its builder.
 */
package cn.rensatro.swap.sdk.command;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class ReadFileParam {
    private String electronicRootDirectory;
    private String sdkRootDirectory;
    private String documentNumber;
    private List<ArchiveFileDirectory> archiveFiles;
}
