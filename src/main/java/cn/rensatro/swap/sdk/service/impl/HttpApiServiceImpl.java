/*
 * Sends the SDK's remote calls over HTTP and turns each JSON reply into an HttpApiResult. Each
 * public method builds a URL from a configured base address plus a path constant, then passes it
 * with the caller's headers to the shared private httpRequest helper. POST calls send a JSON body,
 * and GET calls send a map as form parameters. The injected SwapSdkConfig supplies the base
 * addresses and validator settings, and it is read on every call.
 */
package cn.rensatro.swap.sdk.service.impl;

import cn.rensatro.swap.sdk.command.GenerateCodingParam;
import cn.rensatro.swap.sdk.command.GetConfigInfoParam;
import cn.rensatro.swap.sdk.config.SwapSdkConfig;
import cn.rensatro.swap.sdk.constant.ApiUrlConstant;
import cn.rensatro.swap.sdk.constant.CommonConstant;
import cn.rensatro.swap.sdk.enums.BusinessCodeEnum;
import cn.rensatro.swap.sdk.response.HttpApiResult;
import cn.rensatro.swap.sdk.response.SysItemData;
import cn.rensatro.swap.sdk.service.IHttpApiService;
import cn.hutool.core.bean.BeanUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.Method;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * @Title: HttpApi service层实现类
 * @Description: HttpApi service层实现类
 */
@Service
public class HttpApiServiceImpl implements IHttpApiService {
    private final static Logger log = LoggerFactory.getLogger(HttpApiServiceImpl.class);

    @Resource
    private SwapSdkConfig swapSdkConfig;

    /**
     * @Title: 常用HTTP请求
     */
    private HttpApiResult httpRequest(String url, Method method, Map<String, String> headers, Map<String, Object> paramMap, Object paramObject) {
        // Stays null if the request throws, so the null check below reports any transport failure
        // as API_INVOKE_ERROR rather than a parse error.
        String result = null;
        try {
            if (Objects.equals(method, Method.POST)) {
                String param = JSON.toJSONString(paramMap);
                // For POST, a non-null paramObject replaces the map as the body; the callers in
                // this class pass only one of the two.
                if (Objects.nonNull(paramObject)) {
                    param = JSON.toJSONString(paramObject);
                }
                result = HttpRequest.post(url).addHeaders(headers).body(param).execute().body();
            } else {
                // GET ignores paramObject, so only map entries reach the server.
                result = HttpRequest.get(url).addHeaders(headers).form(paramMap).execute().body();
            }
        } catch (Exception e) {
            log.error("HTTP 调用接口：{} 失败,接口返回：{}，失败原因：{}", url, JSON.toJSONString(result), e.getMessage());
        }
        if (Objects.isNull(result)) {
            return new HttpApiResult(Boolean.FALSE, BusinessCodeEnum.API_INVOKE_ERROR.getDescription());
        }
        try {
            JSONObject resultJson = JSON.parseObject(result);
            // Success depends only on the reply's code field, compared with equals, so it must
            // match CommonConstant.SUCCESS in both value and type.
            if (!Objects.equals(CommonConstant.SUCCESS, resultJson.get(CommonConstant.CODE))) {
                // If the message is not a String, the cast fails and the catch below returns
                // API_SERVER_ERROR instead.
                String message = (String) resultJson.get(CommonConstant.MESSAGE);
                return new HttpApiResult(Boolean.FALSE, message);
            }
            Object data = null;
            if (Objects.nonNull(resultJson.get(CommonConstant.DATA))) {
                data = resultJson.get(CommonConstant.DATA);
            }
            // data is null when the reply has no data field, so callers must handle a successful
            // result with no payload.
            return new HttpApiResult(Boolean.TRUE, data);
        } catch (Exception e) {
            log.error("调用接口：{}失败，接口返回：{}", url, result);
            return new HttpApiResult(Boolean.FALSE, BusinessCodeEnum.API_SERVER_ERROR.getDescription());
        }
    }

    /**
     * @Title: sdk权限认证请求接口
     */
    @Override
    public HttpApiResult authenticationAPI(Map<String, String> headers, String appId, String accessKeyId, String accessKeySecret) {
        // The credentials travel in the JSON POST body; the caller supplies any auth headers.
        Map<String, Object> param = new HashMap<>();
        param.put("appId", appId);
        param.put("accessKeyId", accessKeyId);
        param.put("accessKeySecret", accessKeySecret);
        return httpRequest(swapSdkConfig.getDomain() + ApiUrlConstant.AUTH_URL, Method.POST, headers, param, null);
    }

    /**
     * @Title: 采集目录字段列表及采集企业规则接口
     */
    @Override
    public HttpApiResult getConfigAPI(Map<String, String> headers, GetConfigInfoParam param) {
        // The flags turn off underscore renaming and skip null properties, so unset fields of
        // param are left out of the query.
        Map<String, Object> paramMap = BeanUtil.beanToMap(param, false, true);
        return httpRequest(swapSdkConfig.getDomain() + ApiUrlConstant.CONFIG_INFO, Method.GET, headers, paramMap, null);
    }

    /**
     * @Title: 请求数据编码接口
     */
    @Override
    public HttpApiResult generateCodingAPI(Map<String, String> headers, GenerateCodingParam param) {
        return httpRequest(swapSdkConfig.getDomain() + ApiUrlConstant.GENERATE_CODING_URL, Method.POST, headers, null, param);
    }

    /**
     * @Title: 文件状态更新接口
     */
    @Override
    public HttpApiResult updateItemAPI(Map<String, String> headers, SysItemData param) {
        return httpRequest(swapSdkConfig.getDomain() + ApiUrlConstant.UPDATE_ITEM_URL, Method.POST, headers, null, param);
    }

    /**
     * @Title: 获取OSS信息接口
     */
    @Override
    public HttpApiResult getOSSInfoAPI(Map<String, String> headers, String appId) {
        Map<String, Object> param = new HashMap<>();
        param.put("appId", appId);
        return httpRequest(swapSdkConfig.getDomain() + ApiUrlConstant.OSS_INFO_URL, Method.GET, headers, param, null);
    }

    /**
     * @Title: 获取采集validator
     */
    @Override
    public HttpApiResult getValidatorAPI(Map<String, String> headers) {
        // Unlike the other calls, this one uses the validator's own base address and takes its
        // parameters from configuration rather than from the caller.
        Map<String, Object> param = new HashMap<>();
        param.put("categoryName", swapSdkConfig.getValidator().getCategoryName());
        param.put("sceneCode", swapSdkConfig.getValidator().getSceneCode());
        return httpRequest(swapSdkConfig.getValidator().getBaseAddr() + ApiUrlConstant.VALIDATOR_URL
                , Method.GET, headers, param, null);
    }

}
