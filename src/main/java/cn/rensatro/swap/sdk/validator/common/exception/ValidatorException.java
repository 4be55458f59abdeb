/*
 * Fixed catalogue of validator error codes, each paired with a message, exposed through
 * ExceptionCode. Codes are not unique across constants, so the constant itself, not its code,
 * identifies the error.
 */
package cn.rensatro.swap.sdk.validator.common.exception;

public enum ValidatorException implements ExceptionCode {

    NOT_FOUND("S09001", "NOT_FOUND"),
    ALREADY_FOUND("S09002", "ALREADY_FOUND"),
    ATTACHMENT_IS_NULL("S09003", "ATTACHMENT_IS_NULL"),
    MSG_USER_WAS_NOT_AUTHORIZED("S09004", "MSG_USER_WAS_NOT_AUTHORIZED"),
    LINK_CANNOT_BE_REPEATED("S09005", "LINK_CANNOT_BE_REPEATED"),
    SCHEME_NAME_MUST_BE_UNIQUE("S09006", "SCHEME_NAME_MUST_BE_UNIQUE"),
    ATTACHMENT_IS_NOT_ZIP("S09007", "ATTACHMENT_IS_NOT_ZIP"),
    /**
     * Shares code S09007 with ATTACHMENT_IS_NOT_ZIP, so a lookup by code alone cannot tell these
     * two apart.
     */
    VALIDATOR_NOT_FOUND("S09007", "VALIDATOR_NOT_FOUND"),
    NOT_FOUND_SUITABLE_CATEGORY_OR_SCHEME("S09008", "NOT_FOUND_SUITABLE_CATEGORY_OR_SCHEME"),
    ALREADY_FOUND_MAPPING_RULE("S09009", "ALREADY_FOUND_MAPPING_RULE"),
    CHECK_XML_NOT_ACTIVE("S09010", "CHECK_XML_NOT_ACTIVE"),
    /**
     * Shares code S09010 with CHECK_XML_NOT_ACTIVE.
     */
    NOT_FOUND_XML("S09010", "NOT_FOUND_XML"),
    GENERATE_REPORT_ERROR("S09014", "GENERATE_REPORT_ERROR"),
    UPDATE_MAPPING_RULE_BY_ID("S09013", "UPDATE_MAPPING_RULE_BY_ID_IS_ERROR"),
    /**
     * Shares code S09014 with GENERATE_REPORT_ERROR, and unlike most constants its message is not
     * the constant's own name.
     */
    VALIDATOR_NAME_EXISTS("S09014", "已存在同名方案");


    private String code;
    private String message;

    @Override
    public String getCode() {
        return this.code;
    }

    @Override
    public String getMessage() {
        return this.message;
    }

    ValidatorException(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
