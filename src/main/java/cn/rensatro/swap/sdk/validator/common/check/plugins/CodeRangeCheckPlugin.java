/*
 * Range check: for each property configured under the code-range element type, it compares the
 * archive's value for that property with an allowed list built from the configured ranges and
 * records a failure info for each mismatch. Configuration comes from the ElementHolder and values
 * come from the FileHolder. The result carries the archive id, the file title and the element's
 * nature. With no range configuration the check passes at once.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import cn.rensatro.swap.sdk.validator.common.bo.ElementHolder;
import cn.rensatro.swap.sdk.validator.common.bo.ElementType;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.bo.XmlProperty;
import cn.rensatro.swap.sdk.validator.common.bo.XmlPropertyCodeRange;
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
import java.util.Set;

import lombok.Data;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 值域校验插件
 */
@CheckPlugin(name = "range")
@Data
public class CodeRangeCheckPlugin extends Item implements ICheck {
    private static Logger logger = LoggerFactory.getLogger(CodeRangeCheckPlugin.class);

    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID, FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {
        logger.info("进入了 CodeRangeCheckPlugin   check");
        Map<String, ? extends XmlProperty> xmlProperties = elementHolder.getProperty(ElementType.CODE_RANGE);
        String title = fileHolder.getTitle();
        // Null or empty configuration returns a passing result straight away. Unlike the main
        // path, this result has no file holder attached, and its end time is stamped immediately.
        if (CollectionUtils.isEmpty(xmlProperties)) {
            ItemCheckResult itemCheckResult = new ItemCheckResult();
            itemCheckResult.setPass(true);
            itemCheckResult.setItemCode("range");
            itemCheckResult.setTitle(title);
            itemCheckResult.setNature(elementHolder.getNature());
            itemCheckResult.setArchivalId(archiveUUID);
            itemCheckResult.setStartTime(System.currentTimeMillis());
            itemCheckResult.setEndTime(System.currentTimeMillis());
            logger.info("检测配置获取失败，校验成功");
            return itemCheckResult;
        }
        Nature nature = elementHolder.getNature();
        List<CheckFailInfo> exceptions = new ArrayList<>();
        ItemCheckResult result = new ItemCheckResult();
        result.setFileHolder(fileHolder);
        result.setStartTime(System.currentTimeMillis());
        result.setItemCode("range");
        result.setTitle(title);
        result.setArchivalId(archiveUUID);
        Set<String> codes = xmlProperties.keySet();
        for (String code : codes) {
            // Each entry under CODE_RANGE must be an XmlPropertyCodeRange, or the cast throws.
            XmlPropertyCodeRange property = (XmlPropertyCodeRange) xmlProperties.get(code);
            // 获取文件中标有值域请求的属性   没有的话 就不校验
            String allowedValues = property.getAllowedValues();
            String pairs[] = allowedValues.split(",");
            List<String> allowed = new ArrayList<>();
            // Only the two ends of each dash pair are added, as strings. For example,
            // "01-02,05-06" gives [01, 02, 05, 06], so "05" passes while "03" does not. The
            // comparison is exact text, so "1" does not match "01".
            for (String pair : pairs) {
                String pairEnds[] = pair.split("-");
                allowed.add(pairEnds[0]);
                allowed.add(pairEnds[1]);
            }
            // Properties missing from the file, or whose mapping XPath matches nothing, are skipped.
            Property  checkProperty = fileHolder.getProperty(code);
            if (checkProperty == null || checkProperty.getValue() == null) {
                continue;
            }
            String value = checkProperty.getValue();
            String propertyName = checkProperty.getTitle();
            // 判断值域是否允许空
            if (property.getAllowNull()) {
                allowed.add("");
            }
            // The message quotes the raw allowedValues text, not the expanded list.
            if (!allowed.contains(value)) {
                String format = "《%s》的[%s]值为:%s,值域为%s,不在值域范围内,检测不通过。";
                exceptions.add(new CheckFailInfo(archiveUUID, title, String.format(format, title, propertyName, value, allowedValues), nature, CheckItem.RANGE.getCode()));
            }
        }
        // The list is empty when every checked value was allowed.
        result.setInfos(exceptions);
        result.setNature(nature);
        result.setEndTime(System.currentTimeMillis());
        return result;
    }
}
