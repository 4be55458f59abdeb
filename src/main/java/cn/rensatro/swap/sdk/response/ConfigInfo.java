package cn.rensatro.swap.sdk.response;

import java.util.List;

import lombok.Data;

/**
 * 渠道单位配置信息
 *
 */
@Data
public class ConfigInfo {

    /**
     * 用户系统注册信息
     */
    private SystemRegisterInfo systemRegisterInfo;

    /**
     * 前置检查参数
     */
    private CheckParamInfo checkParamInfo;

    /**
     * 文件存储OSS信息
     */
    private OssInfo ossInfo;

    /**
     * 归档配置信息
     */
    private TaskArchiveConfigData taskArchiveConfig;

    /**
     * 元数据列表
     */
    private List<BaseInfoXmlData> baseInfoXmlList;

}
