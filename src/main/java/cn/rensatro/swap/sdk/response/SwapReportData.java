package cn.rensatro.swap.sdk.response;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Date;

/**
 * 交换报告条目
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SwapReportData {

    /**
     * 环节
     */
    private String node;

    /**
     * 结果
     */
    private String result;

    /**
     * 时间
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Date time;

    /**
     * 详情
     */
    private Object detail;
}
