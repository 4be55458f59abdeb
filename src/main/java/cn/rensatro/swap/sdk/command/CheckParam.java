package cn.rensatro.swap.sdk.command;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;

import java.util.List;

/**
 * 归档查重参数
 */
@Data
public class CheckParam extends BaseParam {
    /**
     * 单位编码(必填)
     * 必须与请求网关传入的参数单位编号保持一致
     */
    private String unitCode;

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
     * 编制信息 : 总项编码(必填)
     */
    private String mainItemCode;

    /**
     * 编制信息 : 子项编码(必填)
     */
    private String subItemCode;

    /**
     * 编制信息 : 业务意见编码(必填)
     */
    private String businessItemCode;

    /**
     * 归档文件附件路径
     * 规则：档号&{档号}附件信息.txt
     */
    private String documentFilePath;

    /**
     * 多文件结构--子文件内容
     */
    private List<ArchiveFileDirectory> archiveFiles;

    /**
     * 工序节点的基础信息
     */
    private JSONObject processingBasicInfo;
}
