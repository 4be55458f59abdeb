/*
 * Checks that the attachment named in a record's metadata exists under the raw check path. The
 * metadataCode attribute of the rule element says which metadata column to read. An empty value
 * skips the check and passes, while a named file that is missing from disk adds one REAL-nature
 * failure.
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

import lombok.Data;
import org.dom4j.Element;
import org.springframework.util.CollectionUtils;

/**
 * 原文附件存在性检查插件
 *
 */
@CheckPlugin(name = "originalCounterpartsMetadata")
@Data
public class FileCountCheckPlugin extends Item implements ICheck {


    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID, FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {
        ItemCheckResult result = new ItemCheckResult();
        result.setFileHolder(fileHolder);
        result.setStartTime(System.currentTimeMillis());
        result.setItemCode("originalCounterpartsMetadata");
        //获取标题
        String title = fileHolder.getTitle();
        result.setTitle(title);
        result.setArchivalId(archiveUUID);
        result.setNature(Nature.REAL);
        List<CheckFailInfo> checkFailInfos = new ArrayList<>();
        //原文对照件著录项代码
        String column = element.attributeValue("metadataCode");
        // The column value is used as a file name relative to the raw check path, e.g. scan.pdf
        // resolves to the raw path, a separator, then scan.pdf.
        String fileName = fileHolder.getValue(column);
        if (!StrUtil.isEmpty(fileName)) {
            File originFile = (new File(fileHolder.getRawCheckPath() + File.separator + fileName));
            // Only existence is tested, so a directory with that name also counts as present.
            if (!originFile.exists()) {
                CheckFailInfo checkFailInfo = new CheckFailInfo(archiveUUID, title, String.format("没有对应的原文附件 %s,请及时进行调整", fileName), Nature.REAL, "originalCounterpartsMetadata");
                checkFailInfos.add(checkFailInfo);
            }
        }
        // Passes exactly when no failure was added.
        result.setPass(CollectionUtils.isEmpty(checkFailInfos));
        result.setInfos(checkFailInfos);
        return result;
    }




}
