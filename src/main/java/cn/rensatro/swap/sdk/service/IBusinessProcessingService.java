package cn.rensatro.swap.sdk.service;

import cn.rensatro.swap.sdk.command.CheckParam;
import cn.rensatro.swap.sdk.command.CollectArchivingParam;
import cn.rensatro.swap.sdk.command.DataAnalyzeParam;
import cn.rensatro.swap.sdk.command.GetConfigInfoParam;
import cn.rensatro.swap.sdk.command.PackageFileParam;
import cn.rensatro.swap.sdk.command.ProcessExceptionHandlingParam;
import cn.rensatro.swap.sdk.command.ProcessFinishHandlingParam;
import cn.rensatro.swap.sdk.command.ReadFileParam;
import cn.rensatro.swap.sdk.command.SendParam;
import cn.rensatro.swap.sdk.command.ValidatorParam;
import cn.rensatro.swap.sdk.response.BusinessProcessResult;
import cn.rensatro.swap.sdk.response.ResultData;

/**
 * @Title: 业务处理service层
 * @Description: 业务处理service层
 */
public interface IBusinessProcessingService {

    /**
     * 权限认证
     *
     * @param appId           appId
     * @param accessKeyId     AK
     * @param accessKeySecret SK
     */
    BusinessProcessResult auth(String appId, String accessKeyId, String accessKeySecret);

    /**
     * @Title: 数据采集接收参数校验
     * @Param param 数据采集推送参数对象
     * @Description: 数据采集接收参数校验
     */
    BusinessProcessResult checkParams(CollectArchivingParam param);

    /**
     * @Title: 生成数据编码
     * @Param param 数据采集推送参数对象
     * @Description: 生成数据编码
     */
    BusinessProcessResult generateCoding(CollectArchivingParam param);

    /**
     * @Title: 调用get接口获取采集目录字段列表及采集企业规则
     * @Param param 参数对象
     * @Description: 调用get接口获取采集目录字段列表及采集企业规则
     */
    BusinessProcessResult getConfig(GetConfigInfoParam param);

    /**
     * @Title: 调用sdk方法获取原始数据
     * @Param param 参数对象
     * @Description: 调用sdk方法获取原始数据
     */
    BusinessProcessResult readFile(ReadFileParam param);

    /**
     * @Title: 数据检测处理
     * @Param param 参数对象
     * @Description: 数据检测处理
     */
    BusinessProcessResult check(CheckParam param);

    /**
     * @Title: 整体流程数据分析计算
     * @Param param 参数对象
     * @Description: 整体流程数据分析计算
     */
    BusinessProcessResult dataAnalyze(DataAnalyzeParam param);

    /**
     * @Title: 校验（Validator）
     * @Param param 参数对象
     * @Description: 校验（Validator）
     */
    BusinessProcessResult validate(ValidatorParam param);

    /**
     * @Title: 文件压缩并重命名，封装文件相关信息
     * @Param param 参数对象
     * @Description: 文件压缩并重命名，封装文件相关信息
     */
    BusinessProcessResult packageFile(PackageFileParam param);

    /**
     * @Title: 文件内容和状态处理
     * @Param param 参数对象
     * @Description: 文件内容和状态处理
     */
    BusinessProcessResult send(SendParam param);

    /**
     * @Title: 处理异常
     * @Param param 参数对象
     * @Description: 处理异常
     */
    ResultData processExceptionHandling(ProcessExceptionHandlingParam param);

    /**
     * @Title: 收尾工作
     * @Param param 参数对象
     * @Description: 收尾工作
     */
    ResultData processFinishHandling(ProcessFinishHandlingParam param);
}
