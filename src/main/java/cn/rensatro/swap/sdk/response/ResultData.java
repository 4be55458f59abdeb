/*
 * Code, message and data returned by the archiving flow; Lombok adds no-arg and all-args
 * constructors.
 */
package cn.rensatro.swap.sdk.response;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 归档流程返回结果
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ResultData {

    /**
     * 结果码
     */
    private String code;

    /**
     * 结果信息
     */
    private String message;

    /**
     * 结果数据
     */
    private Object data;

    /**
     * For results that carry no data, which stays null.
     */
    public ResultData(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
