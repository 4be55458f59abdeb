/*
 * Checks that every .zip file anywhere under the holder's raw check path can be unpacked. check
 * walks the directory tree and hands each zip to process, which extracts it next to the archive
 * and then deletes the extracted folder, so only whether extraction worked is kept. Each failed
 * extraction adds one entry to a list shared by all calls. That list becomes the result's infos,
 * with nature AVAILABLE.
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
import cn.rensatro.swap.sdk.validator.common.utils.CheckUtil;
import cn.hutool.core.io.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.collections.CollectionUtils;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
@CheckPlugin(name = "packageVerification")
public class PackageVerificationPlugin extends Item implements ICheck {

    /**
     * Writes to the shared logger named validator_log rather than a logger named after this class.
     */
    private Logger logger = LoggerFactory.getLogger("validator_log");

    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID, FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {
        ItemCheckResult itemCheckResult = new ItemCheckResult();
        itemCheckResult.setNature(Nature.AVAILABLE);
        itemCheckResult.setStartTime(System.currentTimeMillis());
        itemCheckResult.setItemCode("packageVerification");
        itemCheckResult.setArchivalId(archiveUUID);
        String title = fileHolder.getTitle();
        itemCheckResult.setTitle(title);
        List<CheckFailInfo> checkFailInfoList = new ArrayList<>();

        // Any exception while listing or processing is only printed. The result is still returned
        // with the failures gathered up to that point.
        try {
            //找到fileholder的路径下所有的zip文件，解压
            List<File> fileList = FileUtil.loopFiles(new File(fileHolder.getRawCheckPath())).stream().filter(f -> f.getName().endsWith(".zip")).collect(Collectors.toList());
            // With no zip files under the path, the result carries an empty infos list.
            if (!CollectionUtils.isEmpty(fileList)) {
                fileList.forEach(f -> {
                    this.process(f, checkFailInfoList, archiveUUID, title, "packageVerification", Nature.AVAILABLE);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        itemCheckResult.setInfos(checkFailInfoList);
        return itemCheckResult;
    }

    private void process(File file, List<CheckFailInfo> checkFailInfoList, String archiveUUID, String title, String itemCode, Nature nature) {
        if (file.getName().endsWith(".zip")) {
            String path = file.getPath();
            logger.info(String.format("当前待解压zip文件为:%s", path));
            // The name is known to end in .zip, so a dot exists. The target folder is the zip's
            // own folder plus the name without its last extension; for example, /data/pkg/a.b.zip
            // gives /data/pkg/a.b.
            int index = file.getName().lastIndexOf(".");
            String fileName = file.getName().substring(0, index);
            String filePath = file.getParent() + File.separator + fileName;
            logger.info("当前压缩包：{},解压后路径地址: {}", file.getName(), filePath);
            try {
                CheckUtil.unZip(file, filePath);
            } catch (Exception e) {
                String errorMessage = String.format("压缩包: %s为加密包,解压失败", file.getName());
                checkFailInfoList.add(new CheckFailInfo(archiveUUID, title, errorMessage, nature, itemCode));
                return;
            }
            // After a successful unpack the extracted folder is deleted, since only the fact that
            // extraction succeeded matters to this check.
            FileUtil.del(filePath);
        }
    }

    /**
     * 配置参数内的部分信息表示
     */
    @Data
    @NoArgsConstructor
    private static class Result {
        //自定义参数
        private Nature nature;
        //表示文件路径
        private String filePath;
    }

    /**
     * Maps the element's nature attribute through Nature.getByCode and casts args to String as the
     * file path; an args value that is not a String throws ClassCastException.
     */
    private Result init(Element element, Object args) {
        logger.info("检测进入了 client PackageVerificationPlugin init");
        String natureCode = element.attributeValue("nature");
        Nature nature = Nature.getByCode(natureCode);
        String metadataFilePath = (String) args;
        Result result = new Result();
        result.setNature(nature);
        result.setFilePath(metadataFilePath);
        return result;
    }

}
