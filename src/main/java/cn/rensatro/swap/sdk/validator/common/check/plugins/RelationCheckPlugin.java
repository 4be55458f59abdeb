/*
 * Serves as the relation check item but performs no validation: check returns an ItemCheckResult
 * tagged with the relation item code, the holder's title, the archive id and nature CUSTOM, with
 * an empty failure list, whatever the element contains.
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

import lombok.EqualsAndHashCode;
import lombok.ToString;
import org.dom4j.Element;

@CheckPlugin(name = "relation")
@EqualsAndHashCode(callSuper = false)
@ToString
public class RelationCheckPlugin extends Item implements ICheck {


    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID,
                                 FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {
        // Only the start time is stamped and the end time is left unset; the element,
        // elementHolder and context arguments are not read.
        ItemCheckResult result = new ItemCheckResult();
        result.setFileHolder(fileHolder);
        result.setStartTime(System.currentTimeMillis());
        result.setItemCode("relation");
        String title = fileHolder.getTitle();
        result.setTitle(title);
        result.setArchivalId(archiveUUID);
        result.setNature(Nature.CUSTOM);
        result.setInfos(new ArrayList<>());
        return result;
    }
}
