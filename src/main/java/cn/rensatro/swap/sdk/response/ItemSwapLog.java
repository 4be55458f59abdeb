/*
 * Carries one exchange log entry (IP address, result, content and time) through Lombok-generated
 * accessors.
 */
package cn.rensatro.swap.sdk.response;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

import java.util.Date;

/**
 * 交换日志类
 */
@Data
public class ItemSwapLog {

    private String ipAddress;

    private String operateResult;

    private String operateContent;

    /**
     * Fastjson reads and writes this date as text in the yyyy-MM-dd HH:mm:ss pattern.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Date operateTime;

}
