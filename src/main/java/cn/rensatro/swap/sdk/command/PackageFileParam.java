/*
 * Links a document number to its package file path, file name included; Lombok @Data generates
 * accessors.
 */
package cn.rensatro.swap.sdk.command;

import lombok.Data;

@Data
public class PackageFileParam {

    /**
     * 单证号
     */
    private String documentNumber;

    /**
     * 单证包路径（含文件名）
     */
    private String documentFilePath;
}
