package cn.rensatro.swap.sdk.response;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Date;

/**
 * 办件操作日志
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ItemLog {

    /**
     * 操作时间
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Date time;

    /**
     * 节点名称
     */
    private String nodeName;

    /**
     * 操作人
     */
    private String userName;

    /**
     * 单位编码
     */
    private String unitCode;

    /**
     * 备注
     */
    private String remark;
}
