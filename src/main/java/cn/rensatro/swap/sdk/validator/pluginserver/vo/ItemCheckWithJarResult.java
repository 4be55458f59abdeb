package cn.rensatro.swap.sdk.validator.pluginserver.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * jar 插件的检测结果。Properties with the same name and type as ItemCheckResult are copied into
 * it; nature and the infos are converted by CheckPlugWithJarConfiguration.
 */
@Data
public class ItemCheckWithJarResult implements Serializable {
    private static final long serialVersionUID = -1L;

    private String itemCode;
    private Nature nature;
    private String title;
    private String archivalId;
    private Long startTime = 0L;
    private Long endTime = 0L;
    /**
     * 失败信息
     */
    private List<CheckInfo> infos = new ArrayList<>();
    /**
     * 成功信息
     */
    private List<CheckInfo> successes = new ArrayList<>();

    /**
     * 一条检测信息
     */
    @Data
    public static class CheckInfo implements Serializable {
        private static final long serialVersionUID = -1L;

        private String archivalId;
        private String title;
        private String msg;
        private Nature nature;
        private String itemCode;
    }
}
