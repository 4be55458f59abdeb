/*
 * Registers the "safe" check plugin, whose check always returns a result with no failures and
 * nature Nature.SAFE. The result is stamped with the item code "safe", the archive id, the file
 * title and start and end times. init reads the element's "nature" attribute into a small Result
 * holder, and check calls it first.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import cn.rensatro.swap.sdk.validator.common.bo.ElementHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.check.ICheck;
import cn.rensatro.swap.sdk.validator.common.dto.Nature;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckFailInfo;
import cn.rensatro.swap.sdk.validator.common.pojo.Item;
import cn.rensatro.swap.sdk.validator.common.pojo.ItemCheckResult;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EqualsAndHashCode(callSuper = false)
@Data
@CheckPlugin(name = "safe")
public class SafeCheckPlugin extends Item implements ICheck {

  private static Logger logger = LoggerFactory.getLogger(SafeCheckPlugin.class);

  /**
   * Maps the element's "nature" attribute through Nature.getByCode and wraps the returned Nature
   * in a Result.
   */
  public Result init(Element element) {
    logger.info("检测进入了 SafeCheckPlugin init");
    String natureStr = element.attributeValue("nature");
    Nature nature = Nature.getByCode(natureStr);
    Result result = new Result();
    result.setNature(nature);
    return result;
  }

  @Override
  public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID,
      FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {
    Result config = init(element);
    logger.info("检测进入了 SafeCheckPlugin check");
    List<CheckFailInfo> exceptions = new ArrayList<>();
    ItemCheckResult result = new ItemCheckResult();
    result.setFileHolder(fileHolder);
    result.setStartTime(System.currentTimeMillis());
    result.setItemCode("safe");
    result.setArchivalId(archiveUUID);
    String title = fileHolder.getTitle();
    result.setTitle(title);
    // The list passed here is never added to, so callers always see zero failures.
    result.setInfos(exceptions);
    // Fixed to SAFE rather than taken from init or from the element holder.
    result.setNature(Nature.SAFE);
    result.setEndTime(System.currentTimeMillis());
    return result;
  }

  /**
   * Holds the single Nature value that init reads from the element.
   */
  @Data
  private static class Result {

    private Nature nature;
  }
}
