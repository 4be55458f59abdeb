package cn.rensatro.swap.sdk.service;

import cn.rensatro.swap.sdk.command.GenerateCodingParam;
import cn.rensatro.swap.sdk.command.GetConfigInfoParam;
import cn.rensatro.swap.sdk.response.HttpApiResult;
import cn.rensatro.swap.sdk.response.SysItemData;

import java.util.Map;

/**
 * @Title: HttpApi service层
 * @Description: HttpApi service层
 */
public interface IHttpApiService {

    /**
     * @Title: sdk权限认证请求接口
     * @Param headers 请求头
     * @Param appId           appId
     * @Param accessKeyId     AK
     * @Param accessKeySecret SK
     * @Description: sdk权限认证请求接口
     */
    HttpApiResult authenticationAPI(Map<String, String> headers, String appId, String accessKeyId, String accessKeySecret);

    /**
     * @Title: 采集目录字段列表及采集企业规则接口
     * @Param headers 请求头
     * @Param param 参数对象
     * @Description: 采集目录字段列表及采集企业规则接口
     */
    HttpApiResult getConfigAPI(Map<String, String> headers, GetConfigInfoParam param);

    /**
     * @Title: 请求数据编码接口
     * @Param headers 请求头
     * @Param param 参数对象
     * @Description: 请求数据编码接口
     */
    HttpApiResult generateCodingAPI(Map<String, String> headers, GenerateCodingParam param);

    /**
     * @Title: 文件状态更新接口
     * @Param headers 请求头
     * @Param param 参数对象
     * @Description: 文件状态更新接口
     */
    HttpApiResult updateItemAPI(Map<String, String> headers, SysItemData param);

    /**
     * @Title: 获取OSS信息
     * @Param headers 请求头
     * @Param appId appId
     * @Description: 获取OSS信息
     */
    HttpApiResult getOSSInfoAPI(Map<String, String> headers, String appId);

    /**
     * @Title: 获取validator
     * @Param headers 请求头
     * @Description: 获取validator
     */
    HttpApiResult getValidatorAPI(Map<String, String> headers);

}
