package cn.rensatro.swap.sdk.validator.common.dto;

import java.util.List;

import lombok.Data;

/**
 * 〈任务dto〉
 */
@Data
public class TaskDTO {
    /***
     * 备检路径
     */
    private List<String> checkPaths;
    /***
     * 送检单位编码
     */
    private String unitCode;
    /***
     * 元数据方案ID
     */
    private String metadataSchemeId;
    /***
     * 待检数据类目Id
     */
    private String categoryId;
    /***
     * 送检使用系统编码
     */
    private String sceneCode;
    /***
     * 用户名称
     */
    private String checkUserName;

    /**
     * 校验模块类型
     */
    private String checkSystem;

}
