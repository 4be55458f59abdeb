/*
 * Checksum consistency check: when the context names a source package, a checksum method and an
 * expected checksum, CheckSumUtils verifies the package file against them, and a mismatch is
 * recorded as a real-nature failure. If any of the three is missing, nothing is verified and the
 * result carries no failures. The result is always labelled consistence and uses the file holder's
 * title.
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
import cn.rensatro.swap.sdk.validator.common.utils.CheckSumUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import org.dom4j.Element;
import org.springframework.util.StringUtils;

/**
 * 一致性校验
 *
 * @description 对比校验和
 */
@CheckPlugin(name = "consistence")
@Data
public class ConsistenceCheckPlugin extends Item implements ICheck {

    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID, FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {
        List<CheckFailInfo> checkFailInfos = new ArrayList<>();
        // hasLength rejects both null and empty strings, so a context with no package path skips
        // the check silently.
        if (StringUtils.hasLength(fileHolderContext.getSourcePackage())
                && StringUtils.hasLength(fileHolderContext.getCheckSumMethod())
                && StringUtils.hasLength(fileHolderContext.getCheckSum())) {
            if (!CheckSumUtils.checkSum(new File(fileHolderContext.getSourcePackage()), fileHolderContext.getCheckSumMethod(), fileHolderContext.getCheckSum())) {
                // The failure is named after the package file name rather than the archive title.
                checkFailInfos.add(new CheckFailInfo(archiveUUID, new File(fileHolderContext.getSourcePackage()).getName(), "一致性校验失败，文件被篡改", Nature.REAL, "consistence"));
            }
        }
        ItemCheckResult result = new ItemCheckResult();
        result.setFileHolder(fileHolder);
        // The start time is taken after the checksum has run, so the recorded timing excludes it,
        // and no end time is set.
        result.setStartTime(System.currentTimeMillis());
        result.setItemCode("consistence");
        String title = fileHolder.getTitle();
        result.setTitle(title);
        result.setArchivalId(archiveUUID);
        result.setNature(Nature.REAL);
        result.setInfos(checkFailInfos);
        return result;
    }

    @Override
    public boolean hasChecksum() {
        return true;
    }
}
