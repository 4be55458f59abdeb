/*
 * Unchecked exception that carries a validation failure message and can optionally wrap the
 * underlying cause.
 */
package cn.rensatro.swap.sdk.validator.common.exception;

import lombok.Data;

@Data
public class CheckException extends RuntimeException {
    public CheckException(String msg) {
        super(msg);
    }

    public CheckException(String message, Throwable cause) {
        super(message,cause);
    }
}
