/*
 * Contract for error enums that expose a string code and a message.
 */
package cn.rensatro.swap.sdk.validator.common.exception;

public interface ExceptionCode {
    String getCode();

    String getMessage();
}
