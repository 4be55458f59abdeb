package cn.rensatro.swap.sdk.response;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Date;

/**
 * 生命周期节点
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class LifeCycle {

    /**
     * 节点名称
     */
    private String nodeName;

    /**
     * 时间
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Date time;
}
