/*
 * Checks that an archive's fonds id and directory number agree with the archive-centre settings.
 * parseElement reads, from the plugin's XML element, which file-holder fields hold the fonds id
 * and the directory number. check then compares the archive's value for each field: the fonds id
 * against the context's fonds id (or the first archive's value), and the directory number against
 * the context's directory pair. Each mismatch adds a real-nature failure, and the result passes
 * only when none was added.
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

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import org.dom4j.Element;
import org.springframework.util.CollectionUtils;

/**
 * 一致性校验，确定一致性及其范围
 */
@CheckPlugin(name = "consistency")
@Data
public class ConsistencyCheckPlugin extends Item implements ICheck {


    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID, FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {
        ItemCheckResult result = new ItemCheckResult();
        result.setFileHolder(fileHolder);
        result.setStartTime(System.currentTimeMillis());
        result.setItemCode("consistency");
        String title = fileHolder.getTitle();
        result.setTitle(title);
        result.setArchivalId(archiveUUID);
        result.setNature(Nature.REAL);
        List<CheckFailInfo> checkFailInfos = new ArrayList<>();
        try {
            // A field left unconfigured stays null, which turns off the matching check below.
            ConsistencyCheckProperty consistencyCheckProperty = parseElement(element, fileHolder);
            if (!StrUtil.isEmpty(consistencyCheckProperty.getFondCode())) {
                String fondId = "";
                String msg = "该档案的全宗号与其他档案的全宗号【%s】不一致，请确认后进行调整";
                // With no fonds id in the context, the first file holder's value of the same field is
                // the reference. Every archive is then compared with the first one in the list.
                if (StrUtil.isEmpty(fileHolderContext.getFondId())) {
                    fondId = fileHolderContext.getFileHolderList().get(0).getValue(consistencyCheckProperty.getFondCode());
                } else {
                    fondId = fileHolderContext.getFondId();
                    msg = "该档案的全宗号与档案馆传入的全宗号【%s】不一致，请确认后进行调整";
                }
                // An archive without the field is compared as null, so it fails against a fonds id.
                if (!StrUtil.equals(fileHolder.getValue(consistencyCheckProperty.getFondCode()), fondId)) {
                    checkFailInfos.add(new CheckFailInfo(archiveUUID, title, String.format(msg, fondId), Nature.REAL, "consistency"));
                }
            }
            if (!StrUtil.isEmpty(consistencyCheckProperty.getDirCode())) {
                // The directory value is tested against the context's dir pair. A null pair
                // throws, and the exception lands in the catch.
                if (!fileHolderContext.getDirPair().isIn(fileHolder.getValue(consistencyCheckProperty.getDirCode()))) {
                    checkFailInfos.add(new CheckFailInfo(archiveUUID, title, String.format("《%s》的目录号与档案馆规定的目录号不符", title), Nature.REAL, "consistency"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result.setPass(CollectionUtils.isEmpty(checkFailInfos));
        result.setInfos(checkFailInfos);
        return result;
    }

    private ConsistencyCheckProperty parseElement(Element element, FileHolder fileHolder) {
        ConsistencyCheckProperty consistencyCheckProperty = new ConsistencyCheckProperty();
        List<Element> elementList = element.elements("property");
        for (Element e : elementList) {
            // Only property children whose state is exactly "true" count. A later matching code
            // overwrites an earlier one, and the field attribute, which may be null, becomes the
            // field name.
            if ("true".equals(e.attributeValue("state"))) {
                if ("fonds_id".equals(e.attributeValue("code"))) {
                    consistencyCheckProperty.setFondCode(e.attributeValue("field"));
                }
                if ("dir_id".equals(e.attributeValue("code"))) {
                    consistencyCheckProperty.setDirCode(e.attributeValue("field"));
                }
            }
        }
        return consistencyCheckProperty;
    }

    /**
     * 判断一个数值是否在一个值域中
     */
    private boolean rangeInDefined(int value, int min, int max) {
        // Holds when value lies between min and max inclusive, given min <= max. For 5 in [1,10]
        // both sides are 5; for 12 the left side is 12 and the right side is 10.
        return Math.max(min, value) == Math.min(value, max);
    }
}
