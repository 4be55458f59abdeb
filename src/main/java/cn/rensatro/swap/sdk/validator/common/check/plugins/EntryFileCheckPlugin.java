/*
 * Checks that the entry file named by one of the archive's field values exists in the package.
 * check reads a field code from the first property child of the configuration element and looks up
 * that field's value through the file holder. When the value is non-empty, it tests for a file of
 * that name directly under the package root. A missing file yields one failure with nature REAL,
 * and the result passes exactly when no failure was recorded.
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
import cn.hutool.core.util.StrUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.springframework.util.CollectionUtils;

@CheckPlugin(name = "entryFile")
public class EntryFileCheckPlugin extends Item implements ICheck {

    /**
     * An empty or null field value adds no failure and so passes. Exceptions are printed and
     * swallowed, and pass is then decided by whatever failures were gathered before the exception.
     */
    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder,
                                 String archiveUUID, FileHolderContext ctx,
                                 FileHolder fileHolder) throws Exception {
        ItemCheckResult result = new ItemCheckResult();
        result.setFileHolder(fileHolder);
        result.setStartTime(System.currentTimeMillis());
        result.setItemCode("entryFile");
        String title = fileHolder.getTitle();
        result.setTitle(title);
        result.setArchivalId(archiveUUID);
        result.setNature(Nature.REAL);
        List<CheckFailInfo> checkFailInfos = new ArrayList<>();
        try {
            String fileCode = parseElement(element);
            String fileName = fileHolder.getValue(fileCode);
            if (!StrUtil.isEmpty(fileName)){
                if (!new File(fileHolder.getRawCheckPath() + File.separator + fileName).exists()){
                    checkFailInfos.add(new CheckFailInfo(archiveUUID, title,
                            String.format("《%s》中未找到%s", title, fileName),
                            Nature.REAL, "entryFile"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        result.setPass(CollectionUtils.isEmpty(checkFailInfos));
        result.setInfos(checkFailInfos);
        return result;
    }

    /**
     * Only the first property child's field attribute is used; with no property children the
     * method returns null.
     */
    private String parseElement(Element element) {
        @SuppressWarnings("unchecked")
        List<Element> elementList = element.elements("property");
        if (CollectionUtils.isEmpty(elementList)) {
            return null;
        }
        return elementList.get(0).attributeValue("field");
    }

    /**
     * True when value lies in [min, max] inclusive, given min <= max: value 5 in [1,10] gives max
     * 5 and min 5, which are equal; value 0 gives 1 and 0, which are not.
     */
    private boolean rangeInDefined(int value, int min, int max) {
        return Math.max(min, value) == Math.min(value, max);
    }

    /**
     * No fields, so all instances are equal and share hash 1.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof EntryFileCheckPlugin)) return false;
        final EntryFileCheckPlugin other = (EntryFileCheckPlugin) o;
        if (!other.canEqual(this)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof EntryFileCheckPlugin;
    }

    @Override
    public int hashCode() {

        return 1;
    }

    @Override
    public String toString() {
        return "EntryFileCheckPlugin()";
    }
}
