/*
 * Collects shared string constants: the success code, the code, message and data field names, two
 * more field names, a necessity flag, a default serial number and two quality-check texts.
 */
package cn.rensatro.swap.sdk.constant;

/**
 * 公共常量
 */
public class CommonConstant {

    public static final String SUCCESS = "200";
    public static final String CODE = "code";
    public static final String MESSAGE = "message";
    public static final String DATA = "data";
    public static final String UNIT_NAME = "unitName";
    public static final String PROJECT_ID = "projectId";
    public static final String NECESSITY_REQUIRED = "B";

    /**
     * 默认序号
     */
    public static final String DEFAULT_SERIAL_NO = "999";

    /* 质检相关 */
    public static final String EXIST_EXTRA_FOLDER = "额外的文件夹";
    public static final String CHECK_SUCCESS = "成功";
}
