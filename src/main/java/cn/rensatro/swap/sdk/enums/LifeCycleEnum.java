/*
 * Names the lifecycle nodes from coding through receiving, each carrying only a Chinese display
 * name.
 */
package cn.rensatro.swap.sdk.enums;

public enum LifeCycleEnum {

    //  当前生命周期节点
    CODING("赋码"),
    CHECK("清点"),
    PACKAGE("封装"),
    VALIDATE("检测"),
    SEND("发送"),
    EXCHANGE("交换"),
    RECEIVE("接收");
    private String nodeName;

    LifeCycleEnum(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getNodeName() {
        return nodeName;
    }
}
