/*
 * Holds the validator platform's base address and OCR address as mutable statics; ocrUrl stays
 * null until assigned.
 */
package cn.rensatro.swap.sdk.validator.common.config;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode
@ToString
public class ValidatorClientConfiguration {

    /**
     * 以下所有参数都由校验平台提供并写入用户本地
     */
    public static String baseAddr = "http://validator.example/validatorapi";

    public static String ocrUrl;

}
