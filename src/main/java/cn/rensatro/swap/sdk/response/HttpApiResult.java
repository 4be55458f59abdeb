/*
 * Outcome of a platform API call: a failure carries a message, and a success carries data.
 */
package cn.rensatro.swap.sdk.response;

import lombok.Data;

/**
 * 交换平台接口调用结果
 */
@Data
public class HttpApiResult {

    /**
     * 调用是否成功
     */
    private Boolean status;

    /**
     * 失败信息
     */
    private String message;

    /**
     * 接口返回数据
     */
    private Object data;

    public HttpApiResult(Boolean status, String message) {
        this.status = status;
        this.message = message;
    }

    /**
     * A String second argument binds to the message constructor instead.
     */
    public HttpApiResult(Boolean status, Object data) {
        this.status = status;
        this.data = data;
    }
}
