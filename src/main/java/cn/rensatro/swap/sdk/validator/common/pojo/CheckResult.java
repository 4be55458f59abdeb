/*
 * Carries the outcome of one validation run over archival records: timing, item counts,
 * identifying fields for the record and unit, and the list of per-item results. Callers add item
 * results with add and record handled record IDs with addProcessedArchival. getProcess turns the
 * success and fail counts into a percentage of total. isSuccess scans the item results. copy
 * shares both lists with the original instead of cloning them, so a change through either object
 * shows in the other.
 */
package cn.rensatro.swap.sdk.validator.common.pojo;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 整体检测结果
 */
@Data
@NoArgsConstructor
public class CheckResult implements Serializable {
    private static final long serialVersionUID = 8453197546555634449L;
    /**
     * 开始校验
     */
    private Long startTime = 0L;
    /**
     * 结束校验
     */
    private Long endTime = 0L;
    /**
     * 耗时毫秒
     */
    private Long elapsed = 0L;
    /**
     * 检测项目总数
     */
    private Integer total;
    /**
     * 成功检测项目数
     */
    private Integer success = 0;
    /**
     * 失败检测项目数
     */
    private Integer fail = 0;
    /**
     * 路径
     */
    private String archivalFullPath;
    /**
     * 档案ID
     */
    private String archivalId;
    /**
     * 档案标题
     */
    private String title;
    /**
     * 单位代码
     */
    private String unitCode;
    /**
     * 归档单位
     */
    private String unitName;

    private String version;
    /**
     * 报存器名称
     */
    private String validatorName;
    //文件总数
    private int fileCount;

    /**
     * 已检测档案列表
     */
    private List<String> alreadyCheckedArchivalIds = new ArrayList<>();

    /**
     * 单个检测项目结果
     */
    private List<ItemCheckResult> itemCheckResults = new ArrayList<>();
    /**
     * These fields start as empty strings or zero rather than null, so they can be read before
     * anything sets them.
     */
    private String                dirId                = "";
    private String                dirIdTarget          = "";
    private String                fondsId              = "";
    private String                fondsIdTarget        = "";
    private String                checkMethod          = "";
    private String                checksum             = "";
    private String                validatorId          = "";
    private String                categoryId           = "";
    private String                fileSizeJson         = "";
    private int                   archivalSize         = 0;
    private int                   xmlSize              = 0;
    private int                   docSize              = 0;
    private int                   pdfSize              = 0;
    private String fenleiIdTarget;
    private String fenleiId;

    /**
     * Recomputes elapsed on every call and overwrites the stored field, so a value set earlier is
     * replaced. For example, a start of 1000 and an end of 1350 give 350. If endTime is still 0,
     * the result is negative.
     */
    public Long getElapsed() {
        elapsed = endTime - startTime;
        return elapsed;
    }

    /**
     * Only total is set here. The other counters keep their defaults of zero.
     */
    public CheckResult(Integer total) {
        this.total = total;
    }

    /**
     * Null or empty IDs are dropped. Duplicates are kept, because the target is a plain list.
     */
    public void addProcessedArchival(String archivalId) {
        if (!StrUtil.isEmpty(archivalId)) {
            alreadyCheckedArchivalIds.add(archivalId);
        }
    }

    /**
     * Only the counts, times, unit fields and the two lists carry over. Fields such as archivalId,
     * version and the directory IDs keep their defaults in the copy.
     */
    public CheckResult copy() {
        CheckResult copy = new CheckResult(total);
        copy.setFail(fail);
        copy.setSuccess(success);
        copy.setEndTime(endTime);
        copy.setStartTime(startTime);
        copy.setItemCheckResults(itemCheckResults);
        copy.setUnitCode(getUnitCode());
        copy.setUnitName(unitName);
        copy.setAlreadyCheckedArchivalIds(alreadyCheckedArchivalIds);
        return copy;
    }

    /**
     * 获取进度
     *
     * @return 0-100
     */
    public int getProcess() {
        // total must be set and non-zero before this is called, since it is unboxed and used as
        // the divisor.
        BigDecimal all = new BigDecimal(total);
        BigDecimal done = new BigDecimal(success + fail);
        // The ratio is rounded to two places before scaling. For example, success 3, fail 1 and
        // total 7 give 4/7, which rounds to 0.57 and becomes 57.
        return done.divide(all, 2, BigDecimal.ROUND_HALF_UP).multiply(BigDecimal.valueOf(100)).toBigInteger().intValue();
    }

    public void add(ItemCheckResult item) {
        itemCheckResults.add(item);
    }

    /**
     * 该案卷是否符合检测标准
     *
     * @return true 该案卷符合，否则不符合
     */
    public boolean isSuccess() {
        // An empty or null list counts as a pass. Any single failed item makes the whole result
        // fail.
        boolean success = true;
        if (CollUtil.isEmpty(itemCheckResults)) {
            return success;
        } else {
            for (ItemCheckResult itemCheckResult : itemCheckResults) {
                if (!itemCheckResult.getPass()) {
                    success = false;
                    break;
                }
            }
        }
        return success;
    }

    @Override
    public String toString() {
        return "CheckResult{" +
                "startTime=" + startTime +
                ", endTime=" + endTime +
                ", elapsed=" + getElapsed() +
                ", total=" + total +
                ", success=" + success +
                ", fail=" + fail +
                '}';
    }
}
