/*
 * A Lombok data holder bundling the inputs of a plugin check: file locations, a dom4j XML element,
 * untyped check properties, an archive UUID and a check code.
 */
package cn.rensatro.swap.sdk.validator.pluginserver.vo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.dom4j.Element;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CheckPlugRequestVo {

    private String fileParentPath;

    private String filePath;

    private Element element;

    private Object CheckProperties;

    private String archiveUUID;

    private String checkCode;
    /**
     * 文件路径的集合
     **/
    private List<String> filePaths;

    /**
     * This six-argument constructor leaves filePaths null; only the Lombok all-arguments
     * constructor or the setter fills it.
     */
    public CheckPlugRequestVo(String fileParentPath, String filePath, Element element, Object checkProperties, String archiveUUID, String checkCode) {
        this.fileParentPath = fileParentPath;
        this.filePath = filePath;
        this.element = element;
        this.CheckProperties = checkProperties;
        this.archiveUUID = archiveUUID;
        this.checkCode = checkCode;
    }
}
