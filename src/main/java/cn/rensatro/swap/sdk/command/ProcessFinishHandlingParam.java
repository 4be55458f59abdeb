/*
 * Carries a document file path, a zip path and system item data alongside the inherited base
 * parameters.
 */
package cn.rensatro.swap.sdk.command;

import cn.rensatro.swap.sdk.response.SysItemData;
import lombok.Data;

@Data
public class ProcessFinishHandlingParam extends BaseParam {
    private String documentFilePath;
    private String documentZipPath;
    private SysItemData sysItemData;
}
