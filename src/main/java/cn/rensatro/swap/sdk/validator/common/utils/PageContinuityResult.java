/*
 * Result holder for page checks: boolean flags plus sets of page numbers, with Lombok @Data
 * generating the accessors. Two factories build common results. OK sets four flags to false, which
 * are already Java defaults, and leaves every set null.
 */
package cn.rensatro.swap.sdk.validator.common.utils;

import java.util.Set;

import lombok.Data;

@Data
public class PageContinuityResult {
    /**
     * 是否重新计数 true：重新计数
     */
    private boolean isRestart;

    /**
     * 是否无页码
     */
    private boolean isNoPage;
    private Set<Integer> noPages;


    /**
     * 是否有空白页
     */
    private boolean isEmptyPage;
    private Set<Integer> emptyPages;

    /**
     * 是否跳页
     */
    private boolean isSkipPage;

    /**
     * 非纯数字页码
     */
    private boolean allNoPageNum;


    /**
     * 重复页码
     */
    private Set<Integer> repeatPages;



    public static PageContinuityResult OK(){
        PageContinuityResult result = new PageContinuityResult();
        result.isNoPage = false;
        result.isRestart =false;
        result.isEmptyPage = false;
        result.allNoPageNum = false;
        return  result;
    }

    /**
     * Marks both isNoPage and isEmptyPage true. The remaining flags stay false and the sets stay
     * null.
     */
    public static PageContinuityResult isAllEmpty(){
        PageContinuityResult result = new PageContinuityResult();
        result.isNoPage = true;
        result.isEmptyPage = true;
        result.isRestart =false;
        return  result;
    }
}
