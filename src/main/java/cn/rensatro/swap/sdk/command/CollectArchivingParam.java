package cn.rensatro.swap.sdk.command;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 文件归档流程参数定义
 */
@Data
public class CollectArchivingParam extends BaseParam implements Serializable {

    /**
     * 档案根目录
     */
    private String electronicRootDirectory;

    /**
     * sdk上传的压缩文件包路径(文书类单文件上传，档案类没有压缩包)
     */
    private String sdkRootDirectory;

    /**
     * 总项编码(必填)
     */
    private String mainItemCode;

    /**
     * 子项编码(必填)
     */
    private String subItemCode;

    /**
     * 系统密级代码(必填)
     */
    private String sysLevelCode;

    /**
     * 系统区域代码(必填)
     */
    private String sysAreaCode;

    /**
     * 业务意见代码(必填)
     */
    private String businessItemCode;

    /**
     * 重跑编码(可选)
     * 如果重新执行的编码需要自定义，请填写该参数
     */
    private String reGeneratedCode;

    /**
     * 重任务类型 (归档任务必填)
     * ZW: 文书类归档任务
     * ZW_YH: 文书类业务移交任务
     * ZW_JY: 文书类行政监督任务
     * ZW_PS: 文书类文件配送任务
     * ZW_SC: 文书类删除任务
     * DA: 档案类归档任务
     * DA_YH: 档案类业务移交任务
     * DA_JY: 档案类行政监督任务
     * DA_PS: 档案类文件配送任务
     * DA_SC: 档案类删除任务
     */
    private String taskType;


    /**
     * 任务版本(可选)
     * 如果需要指定执行某个任务版本的转换参数，请填写该参数
     */
    private String taskVersion;

    /**
     * 业务类型编码(必填)
     * 必须与网关传入的参数中组织结构编号保持一致
     */
    private String departmentCode;


    /**
     * 业务扩展编码(可选)
     * 在业务扩展类型为编码生成或者组合编码时使用
     */
    private String businessExtendedCode;

    /**
     * 多文件结构--子文件内容
     */
    private List<ArchiveFileDirectory> archiveFiles;

    /**
     * 工序节点的基础信息
     */
    private JSONObject processingBasicInfo;

    /**
     * 通用回写配置
     */
    private List<Process> processList;

    /**
     * Like every field here, it gets a Lombok getter and setter and takes part in equals, hashCode
     * and toString. Because the class is Serializable, it is also part of the default serialized
     * form, so renaming or retyping it stops previously serialized instances from being read back.
     */
    private String departmentName;

}
