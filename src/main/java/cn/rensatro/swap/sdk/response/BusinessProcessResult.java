/*
 * Mutable result of one business step: a success flag plus optional code, message and data. Each
 * constructor fills only the fields it takes, and the rest stay null.
 */
package cn.rensatro.swap.sdk.response;

import lombok.Data;

/**
 * 业务环节处理结果
 */
@Data
public class BusinessProcessResult {

    /**
     * 处理是否成功
     */
    private Boolean status;

    /**
     * 错误码
     */
    private String code;

    /**
     * 提示信息
     */
    private String message;

    /**
     * 结果数据
     */
    private Object data;

    public BusinessProcessResult(Boolean status) {
        this.status = status;
    }

    public BusinessProcessResult(Boolean status, String message) {
        this.status = status;
        this.message = message;
    }

    public BusinessProcessResult(Boolean status, String message, Object data) {
        this.status = status;
        this.message = message;
        this.data = data;
    }

    /**
     * With two String arguments, Java picks this overload over the (status, message, data) one, so
     * the first String becomes the code and the second the message.
     */
    public BusinessProcessResult(Boolean status, String code, String message) {
        this.status = status;
        this.code = code;
        this.message = message;
    }

    public BusinessProcessResult(Boolean status, String code, String message, Object data) {
        this.status = status;
        this.code = code;
        this.message = message;
        this.data = data;
    }
}
