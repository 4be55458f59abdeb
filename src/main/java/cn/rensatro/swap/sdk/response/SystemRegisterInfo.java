package cn.rensatro.swap.sdk.response;

import lombok.Data;

/**
 * 业务系统注册信息
 */
@Data
public class SystemRegisterInfo {

    /**
     * 系统名称
     */
    private String systemName;

    /**
     * 交换方式
     */
    private String swapMethod;

    /**
     * 单位编码
     */
    private String unitCode;

    /**
     * 单位名称
     */
    private String unitName;

    /**
     * 用户名
     */
    private String userName;
}
