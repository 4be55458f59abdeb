package cn.rensatro.swap.sdk.command;

import cn.rensatro.swap.sdk.response.SysItemData;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 流程异常处理参数
 **/

@Data
@EqualsAndHashCode(callSuper = false)
public class ProcessExceptionHandlingParam extends BaseParam {

    /**
     * 异常的操作出错码
     */
    private String errorCode;

    /**
     * 异常的操作出错提示文字
     */
    private String errorMsg;

    /**
     * 异常数据
     */
    private Object errorData;

    /**
     * 单证包路径（含文件名）
     */
    private String documentFilePath;

    /**
     * 非单证资料zip路径（含文件名），存放除了单证包以外的资料，如附件
     */
    private String documentZipPath;

    /**
     * 系统平台基础信息参数，详见sysItemData定义
     */
    private SysItemData sysItemData;

}
