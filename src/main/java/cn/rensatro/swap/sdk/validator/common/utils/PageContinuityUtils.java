/*
 * Checks a list of page-number labels for restarts, gaps and repeats. process first needs at least
 * one label to match one of the single-digit patterns in satisfies, else it returns a result with
 * restart false and empty sets. Otherwise it normalises each label, drops leading empty and
 * trailing empty or null labels, and turns each label into an int, with -9999 marking a label that
 * has no number. It then fills those markers from the previous value and records repeats in a
 * PageState. isRestarted and missingPages read the filled array.
 */
package cn.rensatro.swap.sdk.validator.common.utils;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.springframework.util.CollectionUtils;

public class PageContinuityUtils {

    static String EMPTY = "";

    public static PageContinuityResult process(List<String> pages) {
        // Null or empty input ends here, so every later step can assume at least one label.
        if (CollectionUtils.isEmpty(pages)) {
            return PageContinuityResult.OK();
        }
        pages = isSatisfy(pages, null, null);

        // isSatisfy returns null when no label matches a pattern.
        if (pages == null) {
            PageContinuityResult result = new PageContinuityResult();
            result.setRestart(false);
            result.setNoPages(Collections.emptySet());
            result.setEmptyPages(Collections.emptySet());
            result.setRepeatPages(Collections.emptySet());
            return result;
        }

        PageState state = new PageState();
        // After this step nulls are the text "-9999" and all spaces are gone, e.g. " 1 2 " gives
        // "12". So the EMPTY checks further on only catch labels that were blank.
        pages = num9999Process(pages, null, null);
        // Cuts at the slash, then deletes ideographs, e.g. "第3页/共10页" becomes "第3页" and then "3".
        pages = process(pages, null, null);
        pages = emptyLeftProcess(pages, null, null);
        int[] num = converInteger(pages, null, null);
        // Fills the gaps before the repeat check, so a filled-in value can itself count as a
        // repeat.
        num = inputEmpty(num, null, null);
        // isRepeat leaves the array as it is and writes only into state.
        num = isRepeat(num, state, null);

        // Only an array of exactly one -9999 gets here, e.g. input [""]. A single-label list whose
        // text has no digits also ends as [-9999].
        if (isAllEmpty(num)) {
            return PageContinuityResult.isAllEmpty();
        }
        boolean isRestart = isRestarted(num);
        Set<Integer> noPages = missingPages(num);

        PageContinuityResult result = new PageContinuityResult();
        result.setRestart(isRestart);
        result.setNoPages(noPages);
        result.setRepeatPages(state.repeatPages());
        return result;
    }

    /**
     * Maps null to EMPTY and trims the rest. Empty input gives an immutable empty list.
     */
    public static List<String> nullProcess(List<String> pages, PageState state, PageContinuityConfig config) {
        if (CollectionUtils.isEmpty(pages)) {
            return Collections.emptyList();
        }
        return pages.stream()
            .map(p -> {
                if (p == null){
                    return EMPTY;
                }
                return p.trim();
            })
            .collect(Collectors.toList());
    }

    public static List<String> num9999Process(List<String> pages, PageState state, PageContinuityConfig config) {
        if (CollectionUtils.isEmpty(pages)) {
            return Collections.emptyList();
        }
        return pages.stream()
            .map(p -> {
                if (p == null) {
                    return "-9999";
                }
                // Strips every space, including inner ones, so digits split by spaces are joined.
                return p.trim().replaceAll(" ", "");
            })
            .collect(Collectors.toList());
    }

    /**
     * Needs non-null elements, which num9999Process guarantees by replacing nulls first.
     */
    public static List<String> process(List<String> pages, PageState state, PageContinuityConfig config) {
        return pages.stream()
            .map(slashFunc.andThen(removeChineseCharacters))
            .collect(Collectors.toList());
    }

    static Function<String, String> slashFunc = new Function<String, String>() {
        @Override
        public String apply(final String p) {
            if (p.contains("/")) {
                // Keeps only the text before the first slash, so a "page/total" label keeps its
                // page part.
                return p.substring(0, p.indexOf("/"));
            }
            return p;
        }
    };

    static Map<String, String> chineseNumerals = Maps.newHashMap();

    static {
        chineseNumerals.put("一", "1");
        chineseNumerals.put("二", "2");
        chineseNumerals.put("三", "3");
        chineseNumerals.put("四", "4");
        chineseNumerals.put("五", "5");
        chineseNumerals.put("六", "6");
        chineseNumerals.put("七", "7");
        chineseNumerals.put("八", "8");
        chineseNumerals.put("九", "9");
        chineseNumerals.put("十", "10");
    }

    /**
     * Replaces each numeral character on its own, with no positional arithmetic, so "十二" becomes
     * "102".
     */
    static Function<String, String> replaceChineseNum = new Function<String, String>() {
        @Override
        public String apply(String s) {
            for (Map.Entry<String, String> entry : chineseNumerals.entrySet()) {
                if (s.contains(entry.getKey())) {
                    s = s.replaceAll(entry.getKey(), entry.getValue());
                }
            }
            return s;
        }
    };

    static Function<String, String> removeChineseCharacters = new Function<String, String>() {
        Pattern pattern = Pattern.compile("[\u4E00-\u9FA5]");

        @Override
        public String apply(final String str) {
            return pattern.matcher(str).replaceAll("");
        }
    };

    static Pattern pattern = Pattern.compile(".*([0-9]+).*");

    public static boolean isAllEmpty(int[] nums) {
        // True only for a null array or an array that is exactly [-9999]. An empty array gives
        // false.
        if (nums != null && (nums.length != 1 || nums[0] != -9999)) {
            return false;
        }
        return true;
    }

    /**
     * Gives one int per label, in order. Empty or "-9999" labels and labels that fail to parse
     * become -9999, so no exception leaves this method.
     */
    public static int[] converInteger(List<String> pages, PageState state, PageContinuityConfig config) throws NumberFormatException {

        int[] result = new int[pages.size()];

        int i = 0;

        for (String page: pages) {
            if (page.equals(EMPTY)) {
                result[i++] = -9999;
                continue;
            }
            if (page.equals("-9999")) {
                result[i++] = -9999;
                continue;
            }

            try {
                result[i] = convert2Num(page);
            } catch (Exception ex) {
                result[i] = -9999;
            }
            i++;
        }
        return result;
    }

    private static int convert2Num(String str){
        // 通过正则表达式获取连续的一串数字即可
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(str);
        // Takes the first run of digits, so "A12B34" gives 12, and "-3" gives 3 because the minus
        // sign is skipped.
        if(matcher.find()){
            return Integer.parseInt(matcher.group());
        }
        return -9999;
    }

    /**
     * All three patterns are anchored and allow exactly one digit, so a label such as "10" matches
     * none of them.
     */
    static List<Pattern> satisfies = Arrays.asList(
        Pattern.compile("^第\\d页$"),
        Pattern.compile("^\\d$"),
        Pattern.compile("^-\\d-$"));


    /**
     * Drops leading EMPTY labels and trailing empty or null slots. For example, ["", "", "3", "",
     * "4", ""] becomes ["3", "", "4"]; inner blanks stay. An all-empty list comes back unchanged,
     * and any other result is a fixed-size list.
     */
    public static List<String> emptyLeftProcess(List<String> pages, PageState state, PageContinuityConfig config) {

        String[] result = new String[pages.size()];

        String[] array = pages.toArray(new String[0]);

        for (int i = 0; i < pages.size(); i++) {

            if (! EMPTY.equals(pages.get(i))) {
                // Copies the tail that starts at the first non-empty label to the front. The slots
                // left over at the end stay null.
                System.arraycopy(array, i, result, 0, pages.size() - i);
                break;
            }
        }

        for (int i = result.length -1; i >= 0; i--) {

            // Spring's isEmpty is true for null and "", so this loop skips the unfilled nulls as
            // well as empty labels.
            if (! org.springframework.util.StringUtils.isEmpty(result[i])) {
                String[] trimmed = new String[i+1];
                System.arraycopy(result, 0, trimmed, 0, i+1);
                return Arrays.asList(trimmed);
            }
        }

        return pages;
    }

    /**
     * Changes the array in place. Index 0 is never filled, and gaps chain, e.g. [3, -9999, -9999]
     * becomes [3, 4, 5], while [-9999, -9999] becomes [-9999, -9998].
     */
    public static int[] inputEmpty(int[] pages, PageState state, PageContinuityConfig config) {
        int size = pages.length;
        for (int i = 0; i < size; i++) {
            if (i != 0 && pages[i] == -9999) {
                pages[i] = pages[i-1] + 1;
            }
        }

        return pages;
    }

    public static int[] isRepeat(int[] pages, PageState state, PageContinuityConfig config) {
        Set<Integer> set = new HashSet<>();
        for (int page : pages) {
            // Negative markers are never counted. Each value seen a second or later time is added
            // to state, so state must be non-null whenever a repeat can occur.
            if (page >= 0) {
                if (set.contains(page)) {
                    state.addPageRepeat(page);
                }
                set.add(page);
            }
        }

        return pages;
    }

    /**
     * True if any label matches a pattern in full; an empty list is also true. Null labels never
     * match.
     */
    public static boolean findSatisify(List<String> pages) {

        if (CollectionUtils.isEmpty(pages)) {
            return true;
        }

        for (String page : pages) {
            for (Pattern satisfy : satisfies) {
                if (page != null && satisfy.matcher(page).find()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 判断是否连续
     */
    public static boolean isContinuity(List<String> pages, PageContinuityConfig config) {
        if (CollectionUtils.isEmpty(pages)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否有空白页
     */
    public static boolean isExistBlank(List<String> pages, PageContinuityConfig config) {
        if (CollectionUtils.isEmpty(pages)) {
            return false;
        }
        // Only null or "" counts as blank; a whitespace-only label does not.
        return pages.stream().anyMatch(p -> org.springframework.util.StringUtils.isEmpty(p));
    }

    /**
     * 判断是否重新计页
     */
    public static boolean isRestart(List<String> pages, PageContinuityConfig config) {
        if (CollectionUtils.isEmpty(pages)) {
            return false;
        }

        return true;
    }

    /**
     * 判断页码中是否有缺页
     */
    public static boolean isNoPage(int[] nums) {
        // Skips leading negatives, then reports true at the first value that is not the previous
        // one plus 1, e.g. [-9999, 3, 4, 6] gives true at 6.
        if (nums == null || nums.length == 0) {
            return false;
        }

        int lastNum = nums[0];

        // 找到第一个非负的数字
        int i = 0;
        while ((lastNum = nums[i]) < 0 && i<nums.length) {
            i++;
        }
        i++;
        // 判断接下来的数字是否是lastNum + 1
        for (; i< nums.length; i++) {
            if (nums[i] != lastNum+1) {
                return true;
            }
            lastNum = nums[i];
        }
        return false;
    }


    /**
     * 判断页码中是否有缺页
     */
    public static Set<Integer> missingPages(int[] nums) {
        // Walks the values after the first non-negative one and collects the numbers skipped
        // between each pair of neighbours. For example, [1, 2, 5] gives {3, 4}, and a backward
        // step such as [5, 3] adds nothing.
        if (nums == null || nums.length == 0) {
            return Collections.emptySet();
        }

        int lastNum = nums[0];

        // 找到第一个非负的数字
        int i = 0;
        while ((lastNum = nums[i]) < 0 && i<nums.length) {
            i++;
        }
        i++;
        // 判断接下来的数字是否是lastNum + 1
        Set<Integer> pages = new HashSet<>();
        for (; i< nums.length; i++) {
            if (nums[i] != lastNum+1) {
                // A value equal to the previous one counts its successor as missing, e.g. [2, 2]
                // gives {3}.
                if (nums[i] == lastNum) {
                    addPages(pages, lastNum+1, lastNum+2);
                } else if (nums[i] != lastNum+1) {
                    // 添加 [lastNum+1, end)
                    int start = lastNum+1;
                    // A zero or negative value has no usable page number, so the end of the range
                    // comes from the index: i + 2.
                    int end = nums[i] > 0 ? nums[i] : i+1+1;
                    addPages(pages, start, end);
                }
            }
            lastNum = nums[i];
        }
        // Only positive page numbers stay in the result.
        return pages.stream().filter(c -> c.compareTo(0) > 0).collect(Collectors.toSet());
    }

    /**
     * 判断空白页
     */
    public static boolean isEmptyPage(int[] nums) {
        return emptyPages(nums).size() > 0;
    }


    /**
     * 判断空白页 (当原始值前面都是-9999就把-9999默认为1)
     * 当出现 -9999 20的话，默认为 1-19 为空白页
     * 如果也是空字符串就设置成-9999
     */
    public static Set<Integer> emptyPages(int[] nums) {
        // Gives the page numbers taken to be blank. Note that it can change the caller's array.
        if (nums == null || nums.length == 0) {
            return Collections.emptySet();
        }

        // 当只有一个-9999 值且只有一个
        if (nums.length == 1 && nums[0] == -9999) {
            return pages(1, 2);
        }

        int i = 0;

        // 找到第一个非负的数字
        while (i < nums.length && nums[i] < 0) {
            i++;
        }

        if (i >= nums.length) {
            return Collections.emptySet();
        }

        // 如果第一个有数字 那么判断1 - 有数字之间有没有缺页 3 1 5
        if (nums[i] != 1) {
            // When the first number is above 1, pages 1 up to that number minus one count as
            // blank, e.g. 3 gives {1, 2}. A first number of 0 gives an empty set.
            return pages(1, nums[i]);
        }

        Set<Integer> ids = new HashSet<>();

        // 设置-9999 的值
        for (; i < nums.length; i++) {
            // From a leading 1 on, each later negative is replaced in place by the previous value
            // plus 1 and recorded, e.g. [1, -9999, -9999] becomes [1, 2, 3] and returns {2, 3}.
            if (i != 0 && nums[i] < 0) {
                nums[i]  = nums[i-1] + 1;
                ids.add(nums[i-1]+1);
            }
        }

        return ids;
    }

    /**
     * Returns the half-open range [start, end), or an empty immutable set when start >= end.
     */
    private static Set<Integer> pages(int start, int end) {
        if (start >= end) {
            return Collections.emptySet();
        }
        Set<Integer> pages = new HashSet<>();
        for (int i= start; i < end; i++) {
            pages.add(i);
        }
        return pages;
    }

    /**
     * Adds the half-open range [start, end) to pages and does nothing when start >= end.
     */
    public static void addPages(Set<Integer> pages, int start, int end) {
        if (start >= end) {
            return;
        }
        // When the range crosses zero, only end - 1 is added, e.g. start -9998 with end 5 adds
        // just 4.
        if (start < 0 && end > 0) {
            pages.add(end-1);
            return;
        }

        if (start > 0 && end < 0) {
            pages.add(start);
            return;
        }

        for (int i = start; i< end; i++) {
            pages.add(i);
        }
    }

    /**
     * Index of the first value equal to 1, or -1 when there is none or the array is null or empty.
     */
    public static int getOnePageIndex(int[] nums) {

        if (nums == null || nums.length == 0) {
            return -1;
        }

        for (int i =0; i < nums.length; i++) {
            if (nums[i] == 1) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 是否重新计页
     */
    public static boolean isRestarted(int[] nums) {

        // Pagination restarts when a 1 appears at any index after 0, e.g. [1, 2, 1] gives true.
        // Null, empty and one-element arrays give false.
        if (nums == null || nums.length == 0) {
            return false;
        }

        if (nums.length == 1) {
            return false;
        }

        int lastNum = nums[0];

        boolean isRestarted = false;
        int i = 1;
        // 判断接下来的数字中是否出现页码1
        for (; i< nums.length; i++) {
            int num = nums[i];
            if (num == 1) {
                isRestarted = true;
                break;
            }
            lastNum = num;
        }
        return isRestarted;
    }

    /**
     * 是否所有都是-9999
     */
    public static boolean allNoPageNum() {

        return true;

    }

    public static List<String> isSatisfy(List<String> pages, PageState state, PageContinuityConfig config) {

        // The null return is the signal process tests to stop early. An empty list passes, because
        // findSatisify is true for it.
        if (! findSatisify(pages)) {
            return null;
        }

        return pages;
    }
}
