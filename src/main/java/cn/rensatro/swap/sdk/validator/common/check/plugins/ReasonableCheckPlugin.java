/*
 * Runs the metadata reasonableness check on one archival record. processElement reads the rule
 * XML's property children. Each "item" rule becomes a comparison Condition built from the record's
 * field values, and "serialMatch" settings are copied into a SerialMatchProperty shared with
 * check. check then evaluates the conditions and, when serial matching is switched on, compares
 * the last dash-separated segment of the archival number with the piece number. Each unmet
 * condition or mismatch becomes one CheckFailInfo of nature REAL, returned in an ItemCheckResult
 * with timings and identifiers.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import cn.rensatro.swap.sdk.validator.common.bo.ElementHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.check.ICheck;
import cn.rensatro.swap.sdk.validator.common.check.condition.BetweenCondition;
import cn.rensatro.swap.sdk.validator.common.check.condition.Condition;
import cn.rensatro.swap.sdk.validator.common.check.condition.EqualsCondition;
import cn.rensatro.swap.sdk.validator.common.check.condition.GreateCondition;
import cn.rensatro.swap.sdk.validator.common.check.condition.GreateEqualsCondition;
import cn.rensatro.swap.sdk.validator.common.check.condition.LessCondition;
import cn.rensatro.swap.sdk.validator.common.check.condition.LessEqualsCondition;
import cn.rensatro.swap.sdk.validator.common.check.constant.CheckItem;
import cn.rensatro.swap.sdk.validator.common.dto.Nature;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckFailInfo;
import cn.rensatro.swap.sdk.validator.common.pojo.Item;
import cn.rensatro.swap.sdk.validator.common.pojo.ItemCheckResult;
import cn.rensatro.swap.sdk.validator.common.pojo.XmlPropertyTag;
import cn.hutool.core.date.DateUtil;
import lombok.Data;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;

@CheckPlugin(name = "reasonable")
@Data
public class ReasonableCheckPlugin extends Item implements ICheck {


    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID, FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {
        // Filled by processElement; it stays empty when no item rule applies to this record, and
        // then no condition failures can be reported.
        List<Condition> conditionPropertyTags = new ArrayList<>();
        // Passed to processElement, which sets its fields in place; state stays false unless a
        // serialMatch rule says "true", so the serial check below runs only in that case.
        SerialMatchProperty serialMatchProperty = new SerialMatchProperty();

        ItemCheckResult checkResult = new ItemCheckResult();
        checkResult.setStartTime(System.currentTimeMillis());
        String title = fileHolder.getTitle();
        Set<String> nullFields = new HashSet<>();
        List<CheckFailInfo> infos = new ArrayList<>();

        // Must run before both checks below, because they only read what this call puts into the
        // list and the property holder.
        processElement(element, fileHolder, conditionPropertyTags, serialMatchProperty);

        if (!CollectionUtils.isEmpty(conditionPropertyTags)) {
            for (Condition condition : conditionPropertyTags) {
                // Each unmet condition adds its own failure, and the message embeds that
                // condition's conditionDesc() so the user sees the rule that failed.
                if (!condition.match()) {
                    String msg = String.format("《%s》的的元数据合理性检验：您输入的条件及规则为：%s，根据您的条件内容，《%s》的元数据项合理性不符合要求，检测不通过", title, condition.conditionDesc(),title);
                    CheckFailInfo checkFailInfo = new CheckFailInfo();
                    checkFailInfo.setMsg(msg);
                    checkFailInfo.setTitle(title);
                    checkFailInfo.setArchivalId(archiveUUID);
                    checkFailInfo.setNature(Nature.REAL);
                    checkFailInfo.setItemCode("reasonable");
                    infos.add(checkFailInfo);
                }
            }
        }
        if (serialMatchProperty != null && serialMatchProperty.isState()) {
            String archiveId = fileHolder.getValue(serialMatchProperty.getArchivalField());
            if (!StringUtils.isEmpty(archiveId)) {
                archiveId = archiveId.trim();
                // Keeps only the text after the last "-": "A-2020-0012" becomes "0012". With no
                // dash, lastIndexOf gives -1, so the whole trimmed value is kept.
                archiveId = archiveId.substring(archiveId.lastIndexOf("-") + 1, archiveId.length());
            }
            String itemCode = fileHolder.getValue(serialMatchProperty.getPieceField());
            // Exact string comparison: "0012" against "12" fails, while two null values count as
            // equal and add no failure.
            if (!StringUtils.equals(archiveId, itemCode)) {
                String msg = String.format("《%s》的档号中流水号与件号一致性检验：档号中流水号为%s，件号为%s，两者不一致，检测不通过", fileHolder.getTitle(), archiveId, itemCode);
                CheckFailInfo checkFailInfo = new CheckFailInfo();
                checkFailInfo.setMsg(msg);
                checkFailInfo.setTitle(fileHolder.getTitle());
                checkFailInfo.setArchivalId(archiveUUID);
                checkFailInfo.setNature(Nature.REAL);
                checkFailInfo.setItemCode("reasonable");
                infos.add(checkFailInfo);
            }
        }
        checkResult.setInfos(infos);
        checkResult.setEndTime(System.currentTimeMillis());
        // Result-level code and nature come from CheckItem.REASONABLE, while each info above uses
        // the literal "reasonable" and REAL.
        checkResult.setItemCode(CheckItem.REASONABLE.getCode());
        checkResult.setNature(CheckItem.REASONABLE.getNatureN());
        checkResult.setTitle(title);
        checkResult.setArchivalId(archiveUUID);
        return checkResult;
    }

    /**
     * Returns nothing and works only by mutating the caller's list and property holder; properties
     * whose code is neither serialMatch nor item are ignored.
     */
    void processElement(Element element, FileHolder fileHolder, List<Condition> conditionPropertyTags, SerialMatchProperty serialMatchProperty) {

        List<Element> elements = element.elements("property");
        for (Element propertyElement : elements) {
            if ("serialMatch".equals(propertyElement.attributeValue("code"))) {
                // fill the caller's object so the settings reach check()
                serialMatchProperty.setArchivalField(propertyElement.attributeValue("archival_field"));
                serialMatchProperty.setArchivalFieldName(propertyElement.attributeValue("archival_field_name"));
                serialMatchProperty.setPieceField(propertyElement.attributeValue("piece_field"));
                serialMatchProperty.setPieceFieldName(propertyElement.attributeValue("piece_field_name"));
                // Boolean.valueOf gives true only for "true" in any letter case, so a missing or
                // misspelled state attribute turns the serial check off.
                serialMatchProperty.setState(Boolean.valueOf(propertyElement.attributeValue("state")));

            } else if ("item".equals(propertyElement.attributeValue("code"))) {
                // Each item property is expected to carry a condition child; its attributes supply
                // the target field, the direct values and the comparison name.
                Element condition = propertyElement.element("condition");
                XmlPropertyTag propertyTag = new XmlPropertyTag();
                propertyTag.setTitle(propertyElement.attributeValue("name"));
                propertyTag.setCode(propertyElement.attributeValue("field"));
                String targetField = condition.attributeValue("targetField");
                String targetFieldName = condition.attributeValue("targetFieldName");
                String targetValue2 = condition.attributeValue("directValue2");
                String targetValue1 = condition.attributeValue("directValue1");
                // A direct value equal to this literal is replaced by today's date formatted as
                // yyyy-MM-dd, so the comparison runs against the day of the check.
                if ("当前时间".equals(targetValue1)) {
                    targetValue1 = DateUtil.format(new Date(), "yyyy-MM-dd");
                }
                String sourceValue = fileHolder.getValue(propertyElement.attributeValue("field"));
                // With no direct value, the record is compared with another of its own fields,
                // named by targetField, and the tag's name becomes targetFieldName.
                if (StringUtils.isEmpty(targetValue1)) {
                    propertyTag.setName(condition.attributeValue("targetFieldName"));
                    targetValue1 = fileHolder.getValue(condition.attributeValue("targetField"));
                }
                // A record with an empty source field yields no condition for this rule, so an
                // empty value never fails the reasonableness check.
                if (StringUtils.isEmpty(sourceValue)) {
                    continue;
                }
                // Comparison names are matched ignoring case, and an unrecognised name drops the
                // rule without any message; only equals ignores directValue2, which the other
                // comparisons also receive.
                if ("equals".equalsIgnoreCase(condition.attributeValue("condition"))) {
                    conditionPropertyTags.add(new EqualsCondition(propertyTag, sourceValue, targetValue1));
                } else if ("greate".equalsIgnoreCase(condition.attributeValue("condition"))) {
                    conditionPropertyTags.add(new GreateCondition(propertyTag, sourceValue, targetValue1, targetValue2));
                } else if ("less".equalsIgnoreCase(condition.attributeValue("condition"))) {
                    conditionPropertyTags.add(new LessCondition(propertyTag, sourceValue, targetValue1, targetValue2));
                } else if ("between".equalsIgnoreCase(condition.attributeValue("condition"))) {
                    conditionPropertyTags.add(new BetweenCondition(propertyTag, sourceValue, targetValue1, targetValue2));
                } else if ("greateEquals".equalsIgnoreCase(condition.attributeValue("condition"))) {
                    conditionPropertyTags.add(new GreateEqualsCondition(propertyTag, sourceValue, targetValue1, targetValue2));
                } else if ("lessEquals".equalsIgnoreCase(condition.attributeValue("condition"))) {
                    conditionPropertyTags.add(new LessEqualsCondition(propertyTag, sourceValue, targetValue1, targetValue2));
                }
            }
        }
    }
}
