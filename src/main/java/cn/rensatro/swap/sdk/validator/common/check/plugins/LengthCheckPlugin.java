/*
 * Checks the lengths of one file holder's field values against the limits configured for an
 * element and reports each breach as a CheckFailInfo. check takes the MAXLENGTH properties from
 * the ElementHolder and keeps only the codes for which the FileHolder has a non-null value. It
 * then compares each non-empty value with the rule's max, min and exact lengths. Failures collect
 * in a list stored on the ItemCheckResult along with the title, archive id, nature and start and
 * end times; an empty list means no breach was found.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import cn.rensatro.swap.sdk.validator.common.bo.ElementHolder;
import cn.rensatro.swap.sdk.validator.common.bo.ElementType;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.bo.XmlProperty;
import cn.rensatro.swap.sdk.validator.common.bo.XmlPropertyLength;
import cn.rensatro.swap.sdk.validator.common.check.ICheck;
import cn.rensatro.swap.sdk.validator.common.check.constant.CheckItem;
import cn.rensatro.swap.sdk.validator.common.dto.Nature;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckFailInfo;
import cn.rensatro.swap.sdk.validator.common.pojo.Item;
import cn.rensatro.swap.sdk.validator.common.pojo.ItemCheckResult;
import cn.rensatro.swap.sdk.validator.common.template.Property;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@CheckPlugin(name = "length")
public class LengthCheckPlugin extends Item implements ICheck {


    private static Logger logger = LoggerFactory.getLogger(LengthCheckPlugin.class);

    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder,
                                 String archiveUUID, FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {
        logger.info("检测进入了 LengthCheckPlugin init");
        Nature nature = elementHolder.getNature();
        logger.info("检测进入了 LengthCheckPlugin check");
        List<CheckFailInfo> exceptions = new ArrayList<>();
        ItemCheckResult result = new ItemCheckResult();
        result.setFileHolder(fileHolder);
        // The start time is taken before the rule lookup, so the recorded span covers the whole
        // check.
        result.setStartTime(System.currentTimeMillis());
        result.setItemCode("length");
        String title = fileHolder.getTitle();
        result.setTitle(title);
        result.setArchivalId(archiveUUID);
        result.setNature(nature);
        // The map is keyed by field code. Each value is cast to XmlPropertyLength below, so a
        // MAXLENGTH entry of another XmlProperty type would throw ClassCastException.
        Map<String, ? extends XmlProperty> ruleXmlProperties = elementHolder.getProperty(ElementType.MAXLENGTH);
        // Codes whose value is null in the file holder are dropped here, so absent fields never
        // fail. A present but empty field is skipped later.
        List<String> checkCodes = ruleXmlProperties.keySet().stream().filter(p -> fileHolder.getValue(p) != null).collect(Collectors.toList());
        for (String code : checkCodes) {
            XmlPropertyLength property = (XmlPropertyLength) ruleXmlProperties.get(code);
            // A key can map to null, and such a key is skipped rather than dereferenced.
            if (property == null) {
                continue;
            }
            // A null bound means that rule is not configured. The three rules are checked
            // independently, so one value can fail several: with max 4 and exact 3, a 5-character
            // value gets both an over-length and a mismatch entry.
            Integer maxLength = property.getMaxLength();
            Integer minLength = property.getMinLength();
            Integer equalsLength = property.getEqualsLength();

            String fieldName = property.getName();
            fileHolder.getValue(code);

            // getProperty must return non-null for every code that passed the filter, because its
            // value is read directly.
            Property checkProperty = fileHolder.getProperty(code);


            // Empty values skip every rule, so a min or exact length never fails an empty field.
            // Example: with min 2 and max 4, "abcde" has length 5 > 4 and gets one over-length
            // entry showing the range [2]-[4].
            if (!StringUtils.isEmpty(checkProperty.getValue())) {  //属性不空
                // Length is counted in UTF-16 chars, not bytes.
                if (maxLength != null && checkProperty.getValue().length() > maxLength) {
                    String format = "《%s》的字段[%s]长度:[%s],设定的长度值区间为:[%s]-[%s],超出设定长度。";
                    exceptions.add(new CheckFailInfo(archiveUUID, title, String.format(format, title, fieldName, checkProperty.getValue().length(), minLength, maxLength), nature, CheckItem.LENGTH.getCode()));
                }
                // Both bounds are printed even when one is null, and String.format then writes
                // "null" for it.
                if (minLength != null && checkProperty.getValue().length() < minLength) {
                    String format = "《%s》的字段[%s]长度:[%s],设定的长度值区间为:[%s]-[%s],低于设定长度。";
                    exceptions.add(new CheckFailInfo(archiveUUID, title, String.format(format, title, fieldName, checkProperty.getValue().length(), minLength, maxLength), nature, CheckItem.LENGTH.getCode()));
                }
                if (equalsLength != null && StringUtils.isEmpty(checkProperty.getValue())) {
                    String format = "《%s》的字段[%s]是空值,设定的长度值:[%s],与设定长度不匹配。";
                    exceptions.add(new CheckFailInfo(archiveUUID, title, String.format(format, title, fieldName, equalsLength), nature, CheckItem.LENGTH.getCode()));
                }
                // equalsLength is unboxed for the != against an int, so this is a numeric
                // comparison, not a reference one.
                if (equalsLength != null && equalsLength != checkProperty.getValue().length()) {
                    String format = "《%s》的字段[%s]长度是[%s],设定的长度值:[%s],与设定长度不匹配。";
                    exceptions.add(new CheckFailInfo(archiveUUID, title, String.format(format, title, fieldName, checkProperty.getValue().length(), equalsLength), nature, CheckItem.LENGTH.getCode()));
                }
            }

        }

        // Entries follow the map's key order, and within one code the order is max, then min, then
        // exact.
        result.setInfos(exceptions);
        result.setNature(nature);
        result.setEndTime(System.currentTimeMillis());
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof LengthCheckPlugin)) return false;
        LengthCheckPlugin other = (LengthCheckPlugin) o;
        if (!other.canEqual(this)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof LengthCheckPlugin;
    }

    public int hashCode() {
        return 1;
    }

    public String toString() {
        return "LengthCheckPlugin()";
    }

}
