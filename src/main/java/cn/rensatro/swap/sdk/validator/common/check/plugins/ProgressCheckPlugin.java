/*
 * Progress check that inspects nothing: check always returns a result with the holder's title and
 * archive id, nature COMPLETE and no failure entries. The element, element holder and context are
 * ignored.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import cn.rensatro.swap.sdk.validator.common.bo.ElementHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.check.ICheck;
import cn.rensatro.swap.sdk.validator.common.dto.Nature;
import cn.rensatro.swap.sdk.validator.common.pojo.Item;
import cn.rensatro.swap.sdk.validator.common.pojo.ItemCheckResult;

import java.util.ArrayList;

import lombok.Data;
import org.dom4j.Element;

@CheckPlugin(name = "progress")
@Data
public class ProgressCheckPlugin extends Item implements ICheck {

    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID, FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {
        ItemCheckResult result = new ItemCheckResult();
        result.setFileHolder(fileHolder);
        result.setStartTime(System.currentTimeMillis());
        result.setItemCode("progress");
        String title = fileHolder.getTitle();
        result.setTitle(title);
        result.setArchivalId(archiveUUID);
        // The nature is fixed at COMPLETE whatever the configuration, and the empty infos list
        // means this item never reports a failure.
        result.setNature(Nature.COMPLETE);
        result.setInfos(new ArrayList<>());
        return result;
    }

}
