/*
 * Checks that serial numbers taken from one configured field run without gaps across all files of
 * an archive. check loads every file's property map from the FileHolderContext. For each rule
 * whose key is "true", it splits that rule's attribute value with the rule's first split symbol
 * and takes the segment at the special_serial_no position. It then sorts the numbers and passes
 * each neighbouring pair to isContinuity, which for archival_id also requires both IDs to match
 * once their last segment is dropped. Gaps become CheckFailInfo entries on a single
 * ItemCheckResult, and any exception inside the rule loop adds one internal-error entry instead.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import cn.rensatro.swap.sdk.validator.common.bo.ElementHolder;
import cn.rensatro.swap.sdk.validator.common.bo.ElementType;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.bo.XmlProperty;
import cn.rensatro.swap.sdk.validator.common.bo.XmlPropertyRule;
import cn.rensatro.swap.sdk.validator.common.check.ICheck;
import cn.rensatro.swap.sdk.validator.common.check.constant.CheckItem;
import cn.rensatro.swap.sdk.validator.common.dto.Nature;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckFailInfo;
import cn.rensatro.swap.sdk.validator.common.pojo.Item;
import cn.rensatro.swap.sdk.validator.common.pojo.ItemCheckResult;
import cn.rensatro.swap.sdk.validator.common.template.Property;
import cn.rensatro.swap.sdk.validator.common.utils.CheckUtil;
import cn.hutool.core.util.StrUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 针对所有文件的连续性检测：按规则取出每个文件指定字段中的序号，排序后检查相邻序号是否连续
 */
public class ContinuityCheckForAllFilePlugin extends Item implements ICheck {

    private static Logger logger = LoggerFactory.getLogger(ContinuityCheckForAllFilePlugin.class);
    /**
     * Looked up in the rule's analyze() list to find which split segment holds the serial number.
     */
    private static final String SPECIAL_SERIAL_NO = "special_serial_no";
    /**
     * When the checked attribute has this name, neighbouring files must also share every archival
     * ID segment except the last.
     */
    private static final String ARCHIVAL_ID = "archival_id";

    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID, FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {
        logger.info("检测进入了 ContinuityCheckForAllFilePlugin check");
        // The same nature is stored on the result and on every failure entry.
        Nature nature = elementHolder.getNature();

        ItemCheckResult result = new ItemCheckResult();
        result.setFileHolder(fileHolder);
        result.setStartTime(System.currentTimeMillis());

        result.setItemCode("continuity");

        List<CheckFailInfo> exceptions = new ArrayList<>();
        // 将所有属性全部取过来
        List<Map<String, Property>> propertyMaps = new ArrayList<>();
        // A read failure is only logged, so propertyMaps stays empty and the check returns a
        // result with no failures.
        try {
            propertyMaps = fileHolderContext.getProperties();
        } catch (Exception e) {
            logger.error("解析连续性，读取文件时报错:{}", e.getMessage(), e);
        }


        result.setArchivalId(archiveUUID);

        // With no files there is nothing to compare, and the result is returned without a title.
        if (CollectionUtils.isEmpty(propertyMaps)) {
            result.setNature(nature);
            result.setInfos(exceptions);
            result.setEndTime(System.currentTimeMillis());
            return result;
        }
        /** 获取标题的时候，取索引为 0 的来 */
        Map<String, Property> firstPropertyMap = propertyMaps.get(0);
        String firstTitle = CheckUtil.getTitle(firstPropertyMap);
        result.setTitle(firstTitle);
        /** 如果有一篇的话，不进行连续性检测 */
        if (propertyMaps.size() == 1) {
            result.setNature(nature);
            result.setInfos(exceptions);
            result.setEndTime(System.currentTimeMillis());
            result.setTitle(firstTitle);

            return result;
        }

        // One try covers all rules, so an exception in one rule stops the remaining rules;
        // failures already added are kept and the internal-error entry is appended.
        try {
            Map<String, ? extends XmlProperty> xmlProperties = elementHolder.getProperty(ElementType.RULE);
            Collection<? extends XmlProperty> values = xmlProperties.values();
            for (XmlProperty xmlProperty : values) {
                XmlPropertyRule property = (XmlPropertyRule) xmlProperty;
                // Only rules whose key is exactly "true" take part in the check.
                if (!StringUtils.equals("true", property.getKey())) {
                    continue;
                }
                /** 保存 serialNo -> archivalId 的信息，用于打印的时候使用 */
                Map<Long, String> archivalMap = new HashMap<>();
                /** 保存 archivalId -> title 的信息，用于打印信息 */
                Map<String, String> titleMap = new HashMap<>();
                List<Long> serialNoList = new ArrayList<>();
                String attrName = property.getAttrName();
                // Only the first symbol of a comma-separated split list is used, and String.split
                // treats it as a regular expression.
                String splitSymbol = property.getSplit().split(",")[0];
                List<String> analyze = property.analyze();
                // This position picks the segment of each split value that holds the number.
                int serialNoIndex = analyze.indexOf(SPECIAL_SERIAL_NO);
                // 这个地方循环所有的文件，每个循环一次，
                for (Map<String, Property> propertyMap : propertyMaps) {
                    /** 取出 attrName 对应的值, 取的方式首先根据 分隔符进行分隔，得到一个 String[]，
                     * 然后根据 special_serial_no 的索引找到对应的值
                     */
                    String checkValue = propertyMap.get(attrName).getValue();
                    // Files with an empty value are skipped, so they neither join nor break the
                    // sequence.
                    if (StrUtil.isEmpty(checkValue)) {
                        continue;
                    }
                    String[] segments = checkValue.split(splitSymbol);
                    String serialNoText = getSpecialSerialNo(segments, serialNoIndex);
                    String archivalId = CheckUtil.getArchivalId(propertyMap);
                    String title = CheckUtil.getTitle(propertyMap);
                    titleMap.put(archivalId, title);
                    // For example, "A-2023-0005" split on "-" at index 2 gives "0005", which
                    // becomes 5; text that is not numeric throws and lands in the outer catch.
                    Long serialNo = Long.parseLong(serialNoText);
                    serialNoList.add(serialNo);
                    // If a serial number repeats, the later archival ID replaces the earlier one
                    // here, but the list keeps both copies, so their difference of 0 is reported.
                    archivalMap.put(serialNo, archivalId);
                }
                if (CollectionUtils.isNotEmpty(serialNoList)) {
                    Collections.sort(serialNoList);
                }
                // i trails j by one, so each adjacent pair of the sorted list is compared once;
                // for [3, 4, 6], (3, 4) passes and (4, 6) is reported.
                int i = 0;
                for (int j = 1; j < serialNoList.size(); j++) {
                    if (!isContinuity(i, j, serialNoList, archivalMap, attrName, splitSymbol)) {
                        Long preSerialNo = serialNoList.get(i);
                        Long suSerialNo = serialNoList.get(j);
                        String preArchivalId = archivalMap.get(preSerialNo);
                        String suArchivalId = archivalMap.get(suSerialNo);
                        String preTitle = titleMap.get(preArchivalId);
                        String suTitle = titleMap.get(suArchivalId);
                        // The message names both files by title and archival ID, followed by the
                        // rule's attribute value.
                        String format = "《%s-%s》和《%s-%s》两个%s不连续。";
                        exceptions.add(
                            new CheckFailInfo(archiveUUID,
                                suTitle, String.format(format, preTitle, preArchivalId, suTitle, suArchivalId, property.getAttrValue()), nature
                                , CheckItem.CONTIINUITY.getCode()));
                    }
                    i++;
                }
            }
        } catch (Exception e) {
            logger.error("连续性检测失败, 请检查数据包字段是否符合规范", e);
            exceptions.add(
                new CheckFailInfo(archiveUUID, firstTitle,
                    "连续性检测发生内部错误，导致连续性检测出现异常，联系技术人员排查",
                    nature, CheckItem.CONTIINUITY.getCode()));
        }

        result.setNature(nature);
        result.setInfos(exceptions);
        result.setEndTime(System.currentTimeMillis());
        return result;
    }

    /**
     * Returns "" for an empty array, which then fails parseLong, and falls back to the last
     * segment when the index is past the end; for example, ["A","7"] with index 5 gives "7".
     */
    private String getSpecialSerialNo(String[] segments, int serialNoIndex) {
        if (segments == null || segments.length == 0) {
            return "";
        }
        if (serialNoIndex >= segments.length) {
            return segments[segments.length - 1];
        }
        return segments[serialNoIndex];
    }


    /**
     * 序列号要连续；当 attrName 为 archival_id 时，前后两个 archivalId 除了最后一段之外，其余部分的值要相等。
     *
     * @param i             前一个序列号的索引
     * @param j             后一个序列号的索引
     * @param attrName      指定的property字段
     * @return 序列号要连续，另外还要根据一些字段进行校验
     */
    private boolean isContinuity(int i, int j, List<Long> serialNoList, Map<Long, String> archivalMap, String attrName,
        String splitSymbol) {
        Long preSerialNo = serialNoList.get(i);
        Long suSerialNo = serialNoList.get(j);
        // The difference must be exactly 1, so equal numbers also count as a break.
        if (suSerialNo - preSerialNo != 1L) {
            return false;
        } else if (ARCHIVAL_ID.equals(attrName)) {
            String preArchivalId = archivalMap.get(preSerialNo);
            String suArchivalId = archivalMap.get(suSerialNo);
            String archiveListPreString = getStringButArchiveId(preArchivalId, splitSymbol);
            String archiveListSuString = getStringButArchiveId(suArchivalId, splitSymbol);
            if (!StringUtils.equals(archiveListPreString, archiveListSuString)) {
                return false;
            }
        }

        return true;
    }

    /**
     * An empty or null ID is returned unchanged; StringUtils.equals treats two nulls as equal.
     */
    public String getStringButArchiveId(String archivalId, String splitSymbol) {
        if (org.springframework.util.StringUtils.isEmpty(archivalId)) {
            return archivalId;
        }
        String[] segments = archivalId.split(splitSymbol);
        List<String> archiveList = new ArrayList<>(Arrays.asList(segments));
        // A single-segment ID leaves an empty list here, which converts to "".
        archiveList.remove(archiveList.size() - 1);
        return convertListToString(archiveList);
    }

    /**
     * 将传入的 archiveListPre 转成字符串
     */
    private String convertListToString(List<String> archiveListPre) {
        // Segments are joined with no separator, so only the concatenated text is compared.
        StringBuilder stringBuilder = new StringBuilder();
        for (String segment : archiveListPre) {
            stringBuilder.append(segment);
        }
        return stringBuilder.toString();
    }

}
