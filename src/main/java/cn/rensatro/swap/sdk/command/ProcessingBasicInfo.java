package cn.rensatro.swap.sdk.command;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

import java.util.Date;
import java.util.List;

/**
 * Description: 办件基础信息
 **/
@Data
public class ProcessingBasicInfo {
    //档号 不要特殊符号
    private String documentNumber;
    //保存期限
    private String retentionPeriod;
    //密级
    private String securityClassification;
    //保密期限
    private String securityPeriod;
    //归档时间
    private Date archiveTime;
    //区划代码
    private String areaCode;
    //部门编码
    private String departmentCode;
    //部门名称
    private String departmentName;
    //主管部门
    private String leadDepartment;

    /**
     * 以下字段为案卷元数据中的字段
     */
    //申请信息
    private List<Apply> applicantInformation;
    private ApplyPerson contactInformation;
    //企业法人
    private String legalMan;
    //申请时间
    private Date applyTime;
    //受理部门
    private String receiveDepartment;
    //受理时间
    private Date receiveTime;
    //项目编号
    private String projectId;
    //项目名称
    private String projectName;
    //事项类型
    private String serviceType;
    //办结日期
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Date transactTime;
    //办理结果
    private String result;
    //证照编号
    private String resultCertNo;
    //证照名称
    private String resultCertName;
    //生效日期
    private String resultCertBeginDate;
    //有效期
    private String resultCertEndDate;
    //实施编码
    private String taskCode;
    //事项类型
    private String taskType;
    //事项版本
    private String taskVersion;
    //业务编码
    private String businessCode;
    //业务扩展编码
    private String businessExtendedCode;
    //信息说明
    private String informationSystemDescription;
    //扩展信息
    private List<JSONObject> extensions;
}
