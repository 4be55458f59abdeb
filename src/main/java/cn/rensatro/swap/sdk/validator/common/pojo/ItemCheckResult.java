/*
 * Collects the outcome of checking one item: identifying fields, timings, a list of CheckFailInfo
 * failures and optional success details. Failures are added directly with add, or arrive
 * asynchronously through a Future that done blocks on and then appends into the same list. Pass
 * status is computed from that list, so an item passes exactly when no failure has been recorded.
 * The static merge and mergeInfos helpers fold several results into the first one they keep,
 * either concatenating the failures or collapsing them into a single failure whose message joins
 * all the messages.
 */
package cn.rensatro.swap.sdk.validator.common.pojo;

import cn.rensatro.swap.sdk.validator.common.bo.FileHolder;
import cn.rensatro.swap.sdk.validator.common.dto.Nature;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Supplier;

/**
 * 校验结果
 *
 */
public class ItemCheckResult implements Serializable {

    private static final long serialVersionUID = -1L;
    private String itemCode;
    private Boolean pass;
    private Nature nature;
    private String title;
    private String archivalId;
    private String archivalNumber;
    /**
     * Start and end times default to 0 rather than null, so copy and toString see 0 when they were
     * never set.
     */
    private Long     startTime = 0L;
    private Long     endTime   = 0L;
    /**
     * Starts empty, and getPass reads its size, so every failure recorded here makes the item
     * fail.
     */
    private List<CheckFailInfo> infos = new ArrayList<>();
    private String   failReason;
    private String   num;
    private Supplier<String>                  result;
    /**
     * Pending asynchronous failures; done waits on this and merges its result into infos, so pass
     * status is only complete after done returns.
     */
    private Future<List<CheckFailInfo>> future;
    private FileHolder                        fileHolder;
    private List<CheckSuccessInfo> successes = new ArrayList<>();
    /**
     * 文件数量
     */
    private int    fileCount;
    private String fondsStr;
    private String dirNum;
    private String md5Str;
    private String fileSize;
    private HardWareInfo hardWareInfo;

    /**
     * Copies only the identity, timing and file fields, and the new result shares this result's
     * infos list object, so adding a failure to either one affects both; archivalNumber,
     * failReason, future, successes and the other fields keep their defaults.
     */
    public ItemCheckResult copy(){
        ItemCheckResult item = new ItemCheckResult();
        item.setEndTime(this.endTime);
        item.setStartTime(this.startTime);
        item.setInfos(this.infos);
        item.setTitle(this.title);
        item.setArchivalId(this.archivalId);
        item.setNature(this.nature);
        item.setItemCode(this.itemCode);
        item.setFileHolder(this.fileHolder);
        return item;
    }

    public void add(CheckFailInfo fail) {
        this.infos.add(fail);
    }

    /**
     * Builds a result that carries only a reason; its archivalId is null, so merge and mergeInfos
     * skip it and return the other operand.
     */
    public static ItemCheckResult failReason(String failReason) {
        ItemCheckResult result = new ItemCheckResult();
        result.setFailReason(failReason);
        return result;
    }

    /**
     * Left fold with the pairwise mergeInfos; the first element is mutated and returned. A
     * single-element list returns that element with its failures not collapsed, and null or empty
     * input yields null.
     */
    public static ItemCheckResult mergeInfos(List<ItemCheckResult> items) {
        if (CollUtil.isEmpty(items)) {
            return null;
        }
        ItemCheckResult merged = items.get(0);
        for (int i = 1; i < items.size(); i++) {
            merged = mergeInfos(merged, items.get(i));
        }
        return merged;
    }

    /**
     * Left fold with the pairwise merge; e.g. [A with 2 failures, B with 1] returns A itself, now
     * holding 3 failures. Null or empty input yields null.
     */
    public static ItemCheckResult merge(List<ItemCheckResult> items) {
        if (CollUtil.isEmpty(items)) {
            return null;
        }
        ItemCheckResult merged = items.get(0);
        for (int i = 1; i < items.size(); i++) {
            merged = merge(merged, items.get(i));
        }
        return merged;
    }

    public static ItemCheckResult merge(ItemCheckResult a, ItemCheckResult b) {
        // An operand without an archivalId is dropped; if both lack one, b is returned even when b
        // is null.
        if (a == null || StrUtil.isEmpty(a.getArchivalId())) {
            return b;
        }
        if (b == null || StrUtil.isEmpty(b.getArchivalId())) {
            return a;
        }
        List<CheckFailInfo> bInfos = b.getInfos();
        // Copies a's list before appending, so the append never writes into a list that a copy of
        // a may share; a is then mutated to hold the new list.
        List<CheckFailInfo> aInfos = new ArrayList<>(a.getInfos());
        aInfos.addAll(bInfos);
        a.setInfos(aInfos);
        // a.getPass() already reflects the combined list set just above, so this is true only when
        // both operands had no failures.
        boolean pass = a.getPass() && b.getPass();
        a.setPass(pass);
        return a;
    }

    public static ItemCheckResult mergeInfos(ItemCheckResult a, ItemCheckResult b) {
        if (a == null || StrUtil.isEmpty(a.getArchivalId())) {
            return b;
        }
        if (b == null || StrUtil.isEmpty(b.getArchivalId())) {
            return a;
        }
        List<CheckFailInfo> bInfos = b.getInfos();
        List<CheckFailInfo> aInfos = new ArrayList<>(a.getInfos());
        aInfos.addAll(bInfos);
        // Collapses every failure into the first one: messages "x", null and "y" become one
        // failure with message "x  y", since a null message counts as an empty string.
        CheckFailInfo one = doMergeInfos(aInfos);
        // With no failures at all, the list becomes empty rather than holding a null element.
        a.setInfos(one == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(one)));
        boolean pass = a.getPass() && b.getPass();
        a.setPass(pass);
        return a;
    }

    /**
     * Mutates and returns the first element rather than building a new object, so that
     * CheckFailInfo instance carries the joined message wherever else it is referenced.
     */
    private static CheckFailInfo doMergeInfos(List<CheckFailInfo> aInfos) {
        if (CollUtil.isEmpty(aInfos)) {
            return null;
        }
        CheckFailInfo info = aInfos.get(0);
        StringBuilder builder = new StringBuilder(Optional.ofNullable(info.getMsg()).orElse(""));
        int size = aInfos.size();
        for (int i = 1; i < size; i++) {
            builder.append(" ");
            builder.append(Optional.ofNullable(aInfos.get(i).getMsg()).orElse(""));
        }
        info.setMsg(builder.toString());
        return info;
    }

    /**
     * Ignores the stored pass field and answers true exactly when infos is empty; done must have
     * run first for asynchronous failures to count.
     */
    public Boolean getPass() {
        return this.infos.size() <= 0;
    }

    /**
     * Does nothing when no future was set; otherwise each call blocks until the future completes
     * and appends its result, so repeated calls add the same failures again.
     */
    public void done() {
        try {
            if (this.future == null) {
                return;
            }

            // get()是同步阻塞的，会在这里等待异步结果
            List<CheckFailInfo> asyncInfos = this.future.get();
            // A null or empty async result leaves infos unchanged.
            if (!CollUtil.isEmpty(asyncInfos)) {
                this.infos.addAll(asyncInfos);
            }
        } catch (InterruptedException e) {
            // 线程被中断的异常
            Thread.currentThread()
                .interrupt(); // 重新设置中断标志
            // The interrupt flag is restored before wrapping, so callers further up the stack can
            // still see the interruption.
            throw new RuntimeException("Thread was interrupted", e);
        } catch (ExecutionException e) {
            // 异步计算异常
            throw new RuntimeException("Error occurred in async computation", e);
        }
    }

    public void setFuture(Future<List<CheckFailInfo>> future) {
        this.future = future;
    }

    public String getItemCode() {
        return this.itemCode;
    }

    public Nature getNature() {
        return this.nature;
    }

    public String getTitle() {
        return this.title;
    }

    public String getArchivalId() {
        return this.archivalId;
    }

    public String getArchivalNumber() {
        return this.archivalNumber;
    }

    public Long getStartTime() {
        return this.startTime;
    }

    public Long getEndTime() {
        return this.endTime;
    }

    public List<CheckFailInfo> getInfos() {
        return this.infos;
    }

    public String getFailReason() {
        return this.failReason;
    }

    public String getNum() {
        return this.num;
    }

    public Supplier<String> getResult() {
        return this.result;
    }

    public Future<List<CheckFailInfo>> getFuture() {
        return this.future;
    }

    public FileHolder getFileHolder() {
        return this.fileHolder;
    }

    public List<CheckSuccessInfo> getSuccesses() {
        return this.successes;
    }

    public int getFileCount() {
        return this.fileCount;
    }

    public String getFondsStr() {
        return this.fondsStr;
    }

    public String getDirNum() {
        return this.dirNum;
    }

    public String getMd5Str() {
        return this.md5Str;
    }

    public String getFileSize() {
        return this.fileSize;
    }

    public HardWareInfo getHardWareInfo() {
        return this.hardWareInfo;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public void setPass(Boolean pass) {
        this.pass = pass;
    }

    public void setNature(Nature nature) {
        this.nature = nature;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArchivalId(String archivalId) {
        this.archivalId = archivalId;
    }

    public void setArchivalNumber(String archivalNumber) {
        this.archivalNumber = archivalNumber;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setInfos(List<CheckFailInfo> infos) {
        this.infos = infos;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setResult(Supplier<String> result) {
        this.result = result;
    }

    public void setFileHolder(FileHolder fileHolder) {
        this.fileHolder = fileHolder;
    }

    public void setSuccesses(List<CheckSuccessInfo> successes) {
        this.successes = successes;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public void setFondsStr(String fondsStr) {
        this.fondsStr = fondsStr;
    }

    public void setDirNum(String dirNum) {
        this.dirNum = dirNum;
    }

    public void setMd5Str(String md5Str) {
        this.md5Str = md5Str;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setHardWareInfo(HardWareInfo hardWareInfo) {
        this.hardWareInfo = hardWareInfo;
    }

    /**
     * Calls getPass, so the printed pass value is derived from infos, not from the stored field.
     */
    public String toString() {
        return "ItemCheckResult(itemCode=" + this.getItemCode() + ", pass=" + this.getPass() + ", nature=" + this.getNature() + ", title=" + this.getTitle() + ", archivalId=" + this.getArchivalId() + ", archivalNumber=" + this.getArchivalNumber() + ", startTime=" + this.getStartTime() + ", endTime=" + this.getEndTime() + ", infos=" + this.getInfos() + ", failReason=" + this.getFailReason() + ", num=" + this.getNum() + ", result=" + this.getResult() + ", future=" + this.getFuture() + ", fileHolder=" + this.getFileHolder() + ", successes=" + this.getSuccesses() + ", fileCount=" + this.getFileCount() + ", fondsStr=" + this.getFondsStr() + ", dirNum=" + this.getDirNum() + ", md5Str=" + this.getMd5Str() + ", fileSize=" + this.getFileSize() + ", hardWareInfo=" + this.getHardWareInfo() + ")";
    }
}
