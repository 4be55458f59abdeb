/*
 * Calls HTTP endpoints through Hutool and builds signed request headers. httpRequest and
 * httpRequestString send POST bodies as JSON or GET parameters as form data, logging transport
 * errors instead of throwing. httpRequest then reads the JSON response's code, message and data
 * into an HttpApiResult, while httpRequestString returns the raw body. buildHeaders produces the
 * access headers a caller passes to either method.
 */
package cn.rensatro.swap.sdk.utils;

import cn.rensatro.swap.sdk.constant.CommonConstant;
import cn.rensatro.swap.sdk.enums.BusinessCodeEnum;
import cn.rensatro.swap.sdk.response.HttpApiResult;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.Method;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.DigestUtils;

public class RequestUtil {

    private static final Logger log = LoggerFactory.getLogger(RequestUtil.class);


    /**
     * 通用接口请求方法
     *
     * @param url         请求路径
     * @param method      请求方法
     * @param headers     请求头内容
     * @param paramMap    请求参数
     * @param paramObject 请求实体类
     */
    public static HttpApiResult httpRequest(String url, Method method, Map<String, String> headers, Map<String, Object> paramMap, Object paramObject) {

        String result = null;

        try {

            // Any method other than POST is sent as a GET. For GET, paramObject is ignored and
            // only paramMap is used.
            if (Objects.equals(method, Method.POST)) {
                String param = JSON.toJSONString(paramMap);
                // 如果实体类不为空，优先以实体类为准
                if (Objects.nonNull(paramObject)) {
                    param = JSON.toJSONString(paramObject);
                }
                result = HttpRequest.post(url)
                        .addHeaders(headers)
                        .body(param)
                        .execute()
                        .body();
            } else {
                result = HttpRequest.get(url)
                        .addHeaders(headers)
                        .form(paramMap)
                        .execute()
                        .body();
            }

        } catch (Exception e) {
            log.error("HTTP 调用接口：{} 失败,接口返回：{}，失败原因：{}", url, JSON.toJSONString(result), e.getMessage(), e);
        }
        // A transport failure leaves result null, which becomes an API_INVOKE_ERROR result, as
        // does an empty body, which the parser would turn into null.
        if (StrUtil.isBlank(result)) {
            return new HttpApiResult(Boolean.FALSE, BusinessCodeEnum.API_INVOKE_ERROR.getDescription());
        }
        // The parse runs outside the try, so a body that is not a JSON object throws to the caller
        // instead of becoming a failed result.
        JSONObject resultJson = JSON.parseObject(result);
        // Objects.equals needs the parsed code to match CommonConstant.SUCCESS in both value and
        // type, so a numeric code never equals a string constant.
        if (!Objects.equals(CommonConstant.SUCCESS, resultJson.get(CommonConstant.CODE))) {
            String message = (String) resultJson.get(CommonConstant.MESSAGE);
            return new HttpApiResult(Boolean.FALSE, message);
        } else {
            Object data = null;
            if (Objects.nonNull(resultJson.get(CommonConstant.DATA))) {
                data = resultJson.get(CommonConstant.DATA);
            }
            return new HttpApiResult(Boolean.TRUE, data);
        }

    }


    /**
     * 通用接口请求方法
     *
     * @param url         请求路径
     * @param method      请求方法
     * @param headers     请求头内容
     * @param paramMap    请求参数
     * @param paramObject 请求实体类
     */
    public static String httpRequestString(String url, Method method, Map<String, String> headers,
                                           Map<String, Object> paramMap, Object paramObject) {

        String result = null;

        try {

            if (Objects.equals(method, Method.POST)) {
                String param = JSON.toJSONString(paramMap);
                // 如果实体类不为空，优先以实体类为准
                if (Objects.nonNull(paramObject)) {
                    param = JSON.toJSONString(paramObject);
                }
                result = HttpRequest.post(url)
                        .addHeaders(headers)
                        .body(param)
                        .execute()
                        .body();
            } else {
                result = HttpRequest.get(url)
                        .addHeaders(headers)
                        .form(paramMap)
                        .execute()
                        .body();
            }

        } catch (Exception e) {
            log.error("HTTP 调用接口：{} 失败,接口返回：{}，失败原因：{}", url, JSON.toJSONString(result), e.getMessage(), e);
        }
        // Unlike httpRequest, no success check is made: a failed call returns null, and any body,
        // error or not, comes back unparsed.
        return result;

    }


    /**
     * 安全令牌构造
     *
     * @param ak ak
     * @param sk sk
     * @return 请求头
     */
    public static Map<String, String> buildHeaders(String ak, String sk) {

        // 1.生成时间戳
        Long timestamp = DateUtil.current();
        // 2.签名内容，并使用MD5加密处理
        Map<String, Object> params = new TreeMap<>();
        // The TreeMap makes the keys serialize in sorted order (access_key, scope, secret_key,
        // timestamp), so the same inputs always give the same JSON text. The MD5 hex of that text
        // becomes X-ACCESS-SIGN.
        params.put("access_key", ak);
        params.put("timestamp", timestamp);
        params.put("secret_key", sk);
        params.put("scope", "amber-api");
        String sign = DigestUtils.md5DigestAsHex(JSON.toJSONString(params).getBytes());
        // 3.构造请求头
        Map<String, String> headers = new HashMap<>();
        // The headers carry the access key, the scope and the same timestamp used in the
        // signature, but not the secret key.
        headers.put("X-ACCESS-SCOPE", "amber-api");
        headers.put("X-ACCESS-SIGN", sign);
        headers.put("X-ACCESS-TIMESTAMP", String.valueOf(timestamp));
        headers.put("X-ACCESS-KEY", ak);

        return headers;
    }

}
