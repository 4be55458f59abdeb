/*
 * Checks that a package's archival number follows at least one configured numbering rule. check
 * walks the RULE properties in the map's order and calls checkOne for each one until a rule
 * reports a match. checkOne builds a regex from the rule's parts and matches the field the rule
 * names against it. If no rule matches, a single failure lists the display names of all rules;
 * with no rules configured, the result has no failures.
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
import cn.hutool.core.util.ReUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;

/**
 * 标准性检测
 *
 */
@CheckPlugin(name = "standard")
@Data
@EqualsAndHashCode(callSuper = false)
public class StandardCheckPlugin extends Item implements ICheck {

    /**
     * 日志记录
     */
    private static Logger logger = LoggerFactory.getLogger(StandardCheckPlugin.class);
    /**
     * 特殊流水号标记
     */
    private static final String SPECIAL_SERIAL_NO = "special_serial_no";

    /**
     * 标准性检测
     */
    private Boolean checkOne(List<CheckFailInfo> exceptions, FileHolder fileHolder,
        Nature nature, String archivalId, XmlPropertyRule property) {
        // The rule becomes a regex. Each serial-number part turns into \d{n}, with n taken in turn
        // from special_serial_no_length. Every other part is the field's current value from the
        // package. Separator i-1 goes before part i, but only once something has been appended.
        // Values and separators are escaped, so they match literally.
        // Example: parts [fonds, year, special_serial_no], split "-,-", lengths "4", fonds "A01",
        // year "2020" give A01-2020-\d{4}, which matches A01-2020-0012.
        String title = fileHolder.getTitle();
        String attrName = property.getAttrName();
        // The value under test is the field the rule names. Its parts are looked up separately
        // below, so the number is compared with the package's own field values.
        String checkValue = fileHolder.getValue(attrName);
        List<String> analyze = property.analyze();
        String[] separators = property.getSplit().split(",");
        StringBuilder regex = new StringBuilder();
        // Lengths are consumed left to right, one per serial-number part, tracked by serialIndex.
        String[] serialLengths = property.getSpecial_serial_no_length().split(",");
        int serialIndex = 0;
        // Any exception while building is only logged, for example when there are fewer separators
        // or lengths than the parts need. Matching then goes on with the regex built so far.
        try {
            for (int i = 0; i < analyze.size(); i++) {
                String part = analyze.get(i);
                if (SPECIAL_SERIAL_NO.equals(part)) {
                    String serialLength = serialLengths[serialIndex];
                    serialIndex++;
                    if (regex.length() > 0) {
                        regex.append(ReUtil.escape(separators[i - 1]));
                    }
                    regex.append("\\d{" + serialLength + "}");
                    continue;
                }
                Property partProperty = fileHolder.getProperty(part);
                if (regex.length() > 0) {
                    regex.append(ReUtil.escape(separators[i - 1]));
                }
                // A part missing from the package adds nothing, but its separator is still
                // appended once the regex is non-empty. Example: with year missing, parts [fonds,
                // year, special_serial_no] give A01--\d{4}. With fonds missing, the regex is still
                // empty at year, so no separator precedes it, giving 2020-\d{4}.
                if (!ObjectUtils.isEmpty(partProperty)) {
                    regex.append(ReUtil.escape(partProperty.getValue()));
                }
            }
        } catch (Exception e) {
            logger.error("标准性检测失败, 请检查数据包字段是否符合规范", e);
        }

        // An empty or null value passes this rule without matching.
        if (!StringUtils.isEmpty(checkValue)) {
            Pattern pattern = Pattern.compile(regex.toString());
            // matches() requires the whole value to fit the regex, not just a substring of it.
            boolean matches = pattern.matcher(checkValue).matches();
            if (!matches) {
                return false;
            }
        }

        return true;
    }

    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archivalId,
        FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {
        Nature nature = elementHolder.getNature();
        logger.info("检测进入了 StandardCheckPlugin check");

        List<CheckFailInfo> exceptions = new ArrayList<>();

        ItemCheckResult result = new ItemCheckResult();
        result.setFileHolder(fileHolder);
        result.setStartTime(System.currentTimeMillis());
        result.setItemCode("standard");
        String title = fileHolder.getTitle();
        Map<String, ? extends XmlProperty> xmlProperties = elementHolder
            .getProperty(ElementType.RULE);
        // With no rules configured, the check passes with an empty failure list.
        if (CollectionUtils.isEmpty(xmlProperties)) {
            result.setArchivalId(archivalId);
            result.setTitle(title);
            result.setNature(nature);
            result.setInfos(exceptions);
            result.setEndTime(System.currentTimeMillis());
            return result;
        }
        result.setTitle(title);
        result.setArchivalId(archivalId);

        boolean checkResult = false;
        List<String> rules = new ArrayList<>();

        for (XmlProperty xmlProperty : xmlProperties.values()) {
            // The display name is collected before its rule is tested. On failure, rules therefore
            // holds every rule; on success the loop stops at the first match.
            rules.add(((XmlPropertyRule) xmlProperty).getAttrDisplayName());

            //检测成功
            if (checkOne(exceptions, fileHolder, nature, archivalId, (XmlPropertyRule) xmlProperty)) {
                checkResult = true;
                break;
            }
        }

        // Rules are alternatives: the one failure is reported only when none of them matched.
        if (!checkResult) {
            exceptions.add(new CheckFailInfo(archivalId, title,
                String.format("《%s》档号规则不符合规范，正确的档号规则：%s", title, rules.toString()), nature,
                CheckItem.STANDARD.getCode()));
        }

        result.setInfos(exceptions);
        result.setNature(nature);
        result.setEndTime(System.currentTimeMillis());
        return result;
    }
}
