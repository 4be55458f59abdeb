/*
 * Checks that each property configured as non-nullable has a non-empty value in the file being
 * validated, and reports one failure per empty required value. check reads the NULLABLE entries
 * from the element holder, looks up each code among the file holder's properties, and collects a
 * CheckFailInfo for every empty value whose nullable flag is "false". The returned ItemCheckResult
 * carries the item code "required", the file title, the archive id, start and end times, and the
 * element holder's nature.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import cn.rensatro.swap.sdk.validator.common.bo.ElementHolder;
import cn.rensatro.swap.sdk.validator.common.bo.ElementType;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.bo.XmlProperty;
import cn.rensatro.swap.sdk.validator.common.bo.XmlPropertyNullable;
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
import lombok.EqualsAndHashCode;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EqualsAndHashCode(callSuper = false)
@Data
@CheckPlugin(name = "required")
public class RequiredFiledCheckPlugin extends Item implements ICheck {

  private static Logger logger = LoggerFactory.getLogger(RequiredFiledCheckPlugin.class);

  @Override
  public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID,
      FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {
    // The configured nature is attached both to every failure record and to the overall result.
    Nature nature = elementHolder.getNature();
    logger.info("检测进入了 RequiredFiledCheckPlugin check");

    List<CheckFailInfo> exceptions = new ArrayList<>();
    ItemCheckResult result = new ItemCheckResult();
    result.setFileHolder(fileHolder);
    result.setStartTime(System.currentTimeMillis());
    result.setItemCode("required");
    String title = fileHolder.getTitle();
    result.setTitle(title);
    result.setArchivalId(archiveUUID);
    // 取得nullable 项
    Map<String, ? extends XmlProperty> xmlProperties = elementHolder.getProperty(ElementType.NULLABLE);
    // If no NULLABLE entries are configured, the loop does nothing and the result has an empty
    // failure list.
    Set<String> codes = xmlProperties.keySet();
    for (String code : codes) {
      // The cast requires every value stored under ElementType.NULLABLE to be an
      // XmlPropertyNullable; any other type throws ClassCastException out of check.
      XmlPropertyNullable property = (XmlPropertyNullable) xmlProperties.get(code);
      String nullAble = property.getNullAble();
      // 待检查
      Property checkProperty = fileHolder.getProperty(code);
      // Codes that are configured but absent from the file are skipped rather than reported, so
      // only present-but-empty values can fail.
      if (checkProperty == null) {
        continue;
      }
      String value = checkProperty.getValue();
      // Only the exact string "false" makes a property required, so null, "true" or "FALSE" all
      // pass. isEmpty treats null and "" as empty but not "  ", so a value of two spaces passes.
      if (StringUtils.isEmpty(value) && "false".equals(nullAble)) {
        // 必填项为空
        String format = "《%s》的必填项[%s]值为空。";
        exceptions.add(new CheckFailInfo(archiveUUID, title,
            String.format(format, title, checkProperty.getTitle()),
            nature, CheckItem.REQUIRED.getCode()));
      }
    }

    // The nature is set whether or not any failures were found.
    result.setNature(nature);
    result.setInfos(exceptions);
    result.setEndTime(System.currentTimeMillis());
    return result;
  }
}
