/*
 * One check plugin. check evaluates a single scheme item element against an element holder and
 * file context, and CheckServiceImpl asks whether any plugin answers true for hasOCR, hasFond,
 * hasDir or hasChecksum.
 */
package cn.rensatro.swap.sdk.validator.common.check;

import cn.rensatro.swap.sdk.validator.common.bo.ElementHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.pojo.ItemCheckResult;

import org.dom4j.Element;

public interface ICheck {
    public ItemCheckResult check(Element item, ElementHolder elementHolder, String packParentPath, FileHolderContext fileHolderContext, FileHolder mainFileHolder) throws Exception;
    boolean hasOCR();
    boolean hasFond();
    boolean hasDir();

    boolean hasChecksum();

}
