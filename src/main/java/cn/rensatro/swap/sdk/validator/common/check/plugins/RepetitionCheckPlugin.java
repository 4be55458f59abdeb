/*
 * Detects values that repeat across the archive's property maps for configured fields. init walks
 * the check element recursively through getPropertis, collecting the code and name of every
 * property element along with the nature attribute. check then goes through each configured code
 * and scans every property map from the FileHolderContext in order. It remembers the first title
 * seen for each value and records a CheckFailInfo whenever a later map repeats that value. All
 * failures are reported under the holder's title and the archive id.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import cn.rensatro.swap.sdk.validator.common.bo.ElementHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.check.ICheck;
import cn.rensatro.swap.sdk.validator.common.check.constant.CheckItem;
import cn.rensatro.swap.sdk.validator.common.dto.Nature;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckFailInfo;
import cn.rensatro.swap.sdk.validator.common.pojo.Item;
import cn.rensatro.swap.sdk.validator.common.pojo.ItemCheckResult;
import cn.rensatro.swap.sdk.validator.common.template.Property;
import cn.rensatro.swap.sdk.validator.common.utils.CheckUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@CheckPlugin(name = "repetition")
@EqualsAndHashCode(callSuper = false)
@lombok.ToString
public class RepetitionCheckPlugin extends Item implements ICheck {

    private static Logger logger = LoggerFactory.getLogger(RepetitionCheckPlugin.class);

    /**
     * Property elements are collected at any depth below the check element, but the check element
     * itself is never treated as a property.
     */
    private Result init(Element element) {
            logger.info("检测进入了 RepetitionCheckPlugin init");
        List<RepetitionCheckProperty> properties = new ArrayList<>();
        List<Element> elements = element.elements();
        String natureCode = element.attributeValue("nature");
        for (Element e : elements) {
            getPropertis(e, properties);
        }
        Result result = new Result();
        result.setProperties(properties);
        result.setNature(Nature.getByCode(natureCode));
        return result;
    }

    /**
     * Recursion stops at a property element, so a property nested inside another property is not
     * collected.
     */
    private void getPropertis(Element element, List<RepetitionCheckProperty> properties) {
        if ("property".equals(element.getName())) {
            RepetitionCheckProperty property = new RepetitionCheckProperty(element);
            properties.add(property);
        } else {
            List<Element> elements = element.elements();
            for (Element e : elements) {
                getPropertis(e, properties);
            }
        }
    }

    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID,
                                 FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {
        Result config = init(element);
        Nature nature = config.getNature();
        List<RepetitionCheckProperty> properties = config.getProperties();
            logger.info("检测进入了 RepetitionCheckPlugin check");
        // For each code, maps every value to the title of the first map that held it; both levels
        // use exact string equality.
        Map<String, Map<String, String>> firstTitlesByCode = new HashedMap();
        String rawCheckPath = fileHolder.getRawCheckPath();
        List<Map<String, Property>> propertyMaps = new ArrayList<>();
        // If the context throws, the list stays empty and the loop below finds no repeats.
        try {
            propertyMaps = fileHolderContext.getPropertyMapList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<CheckFailInfo> exceptions = new ArrayList<>();
        ItemCheckResult result = new ItemCheckResult();
        result.setFileHolder(fileHolder);
        result.setStartTime(System.currentTimeMillis());
        result.setItemCode("repetition");
        String holderTitle = fileHolder.getTitle();
        // 只有一项时没有可比对的对象, 不比较重复信息
        if (propertyMaps.size() == 1) {
            result.setArchivalId(archiveUUID);
            result.setTitle(holderTitle);
            result.setNature(nature);
            result.setInfos(exceptions);
            result.setEndTime(System.currentTimeMillis());
            return result;
        }
        // Example: three maps whose code c holds A, B, A with titles T1, T2, T3 give one failure
        // naming T3 and T1; a fourth A would add another naming T1 again, because the first title
        // is never replaced.
        for (RepetitionCheckProperty property : properties) {
            String code = property.getCode();
            for (Map<String, Property> propertyMap : propertyMaps) {
                String title = CheckUtil.getTitle(propertyMap);
                Property checkProperty = propertyMap.get(code);
                // A map that lacks the code, or holds an empty value for it, neither registers a
                // value nor counts as a repeat.
                if (checkProperty == null) {
                    continue;
                }
                String value = checkProperty.getValue();
                if (StringUtils.isEmpty(value)) {
                    continue;
                }
                if (firstTitlesByCode.containsKey(code)) {
                    Map<String, String> firstTitles = firstTitlesByCode.get(code);
                    if (firstTitles.containsKey(value)) {
                        String belongTitle = firstTitles.get(value);
                        String format = "《%s》和《%s》的%s重复。";
                        // The failure is filed under the holder's title, while its message names
                        // the two maps involved, which need not include the holder's own map.
                        exceptions.add(new CheckFailInfo(archiveUUID, holderTitle,
                                String.format(format, title, belongTitle, property.getName()), nature, CheckItem.REPETITION.getCode()));
                    } else {
                        firstTitles.put(value, title);
                    }

                } else {
                    Map<String, String> fieldMap = new HashMap<>();
                    fieldMap.put(value, title);
                    firstTitlesByCode.put(code, fieldMap);
                }
            }
        }
        result.setArchivalId(archiveUUID);
        result.setTitle(holderTitle);
        result.setNature(nature);
        result.setInfos(exceptions);
        result.setEndTime(System.currentTimeMillis());
        return result;
    }

    @Data
    private static class Result {
        private List<RepetitionCheckProperty> properties;
        private Nature nature;
    }

    /**
     * Only the code and name attributes are read from the property element; all other attributes
     * are ignored.
     */
    @EqualsAndHashCode(callSuper = false)
    @Data
    static class RepetitionCheckProperty extends cn.rensatro.swap.sdk.validator.common.pojo.Property {
        public RepetitionCheckProperty(Element element) {
            super();
            this.setCode(element.attributeValue("code"));
            this.setName(element.attributeValue("name"));
        }
    }
}
