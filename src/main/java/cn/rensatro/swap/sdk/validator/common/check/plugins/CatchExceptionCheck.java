/*
 * Declares CatchExceptionCheck, a public class with no fields or methods.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

public class CatchExceptionCheck {
}
