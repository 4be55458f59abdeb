/*
 * Plain holder of five free-text descriptions of the host, with Lombok accessors.
 */
package cn.rensatro.swap.sdk.validator.common.pojo;

import lombok.Data;

/**
 * 硬件信息
 */
@Data
public class HardWareInfo {
    private String cpuInfo;
    private String sysInfo;
    private String memberInfo;
    private String diskInfo;
    private String dataBaseInfo;
}
