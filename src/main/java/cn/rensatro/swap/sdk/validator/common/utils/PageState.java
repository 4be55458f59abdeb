/*
 * Collects the page numbers that isRepeat sees more than once. repeatPages returns the field
 * itself rather than a copy, so every caller shares and can change the same set.
 */
package cn.rensatro.swap.sdk.validator.common.utils;

import lombok.Data;

import java.util.HashSet;
import java.util.Set;

@Data
public class PageState {

    private Set<Integer> pageNumsRepeat = new HashSet<>();

    public void addPageRepeat(int page) {
        pageNumsRepeat.add(page);
    }

    public Set<Integer> repeatPages() {
        return pageNumsRepeat;
    }
}
