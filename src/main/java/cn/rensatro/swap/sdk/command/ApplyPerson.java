/*
 * Serializable record of one applicant's name, mobile, address, and ID card type and number, all
 * kept as plain strings.
 */
package cn.rensatro.swap.sdk.command;

import lombok.Data;

import java.io.Serializable;

@Data
public class ApplyPerson implements Serializable {
    /**
     * 申办人
     */
    private String applyerName;

    /**
     * 申办人手机号
     */
    private String applyerMobile;

    /**
     * 申办人地址
     */
    private String applyerAddress;

    /**
     * 申办人证件类型
     */
    private String applyerCardType;

    /**
     * 申办人证件号码
     */
    private String applyerCardCode;
}
