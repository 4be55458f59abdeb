/*
 * Carries one archive material configuration row as a tree node; Lombok generates accessors, and
 * getArchiveMaterialPath joins serial number and material.
 */
package cn.rensatro.swap.sdk.response;

import java.util.List;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

@Data
public class TaskArchiveMaterialData {

    private String materialConfigId;

    private String serialNo;

    private String material;

    private String necessity;

    private String necessityStr;

    private String groupNum;

    private String archiveMethod;

    private String archiveMethodStr;

    private String tolerance;

    private String unitCode;

    private List<TaskArchiveMaterialData> children;

    /**
     * Prefixes material with serialNo unless serialNo is null, empty or whitespace, with no
     * separator; e.g. "1.2" and "Invoice" give "1.2Invoice".
     */
    public String getArchiveMaterialPath() {
        if (StringUtils.isBlank(serialNo)) {
            return material;
        } else {
            return serialNo + material;
        }
    }
}
