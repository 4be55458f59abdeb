/*
 * Serializable reply carrying a code and message, the check result id, a name, the package and XML
 * checksums, and a list of ValidatorResponseDTO results. Lombok supplies getters, setters,
 * toString and the no-arg and all-args constructors.
 */
package cn.rensatro.swap.sdk.validator.common.dto;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class ResponseResult implements Serializable {

    /**
     * 序列化id
     */
    private static final long serialVersionUID = -4213086424239526928L;

    /**
     * 编码
     */
    private String code;

    /**
     * 消息
     */
    private String message;

    /**
     * 检测结果ID
     */
    private String validatorResultId;

    /**
     * 名称
     */
    private String name;

    /**
     * 校验包校验和
     */
    private String checkHash;

    /**
     * 校验包xml校验和
     */
    private String checkXmlHash;

    /**
     * 返回结果
     */
    private List<ValidatorResponseDTO> responseResults;

    /**
     * Short form for a reply with only a code and message; every other field, including
     * responseResults, stays null.
     */
    public ResponseResult(String code, String message) {
        super();
        this.code = code;
        this.message = message;
    }

}
