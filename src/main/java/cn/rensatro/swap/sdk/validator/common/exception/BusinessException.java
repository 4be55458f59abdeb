package cn.rensatro.swap.sdk.validator.common.exception;

import lombok.Getter;

/**
 * 业务异常，携带错误码。Unchecked, so callers can throw it without declaring it.
 */
@Getter
public class BusinessException extends RuntimeException {
    private final String code;

    public BusinessException(String code, String message) {
        super(message);
        this.code = code;
    }
}
