/*
 * Names each processing step with a display name and the error message reported when that step
 * fails. Constant names are camel-case, so name() yields identifiers like "packageFile".
 */
package cn.rensatro.swap.sdk.enums;

/**
 * 流程节点名称
 */
public enum ProcessNodeEnum {

    auth("认证", "认证失败"),
    validateParameters("参数校验", "参数校验失败"),
    generateCoding("赋码", "赋码失败"),
    getConfig("获取配置", "获取配置失败"),
    readFile("读取文件", "读取文件失败"),
    check("清点", "清点失败"),
    dataAnalyze("数据整理", "数据整理失败"),
    packageFile("封装", "封装失败"),
    validate("检测", "检测失败"),
    send("发送", "发送失败");

    /**
     * Chinese display name, separate from the identifier returned by name().
     */
    private final String name;
    private final String errorMessage;

    ProcessNodeEnum(String name,String errorMessage) {
        this.name = name;
        this.errorMessage = errorMessage;
    }

    public String getName() {
        return name;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

}
