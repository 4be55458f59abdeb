/*
 * Verifies that the directory above the checked path contains a file whose name starts with 说明文件.
 * and one whose name starts with 目录文件., each test running only when its switch is on. check first
 * turns the child elements of the configuration element into switches through parseElements. It
 * then searches the parent directory for each enabled prefix and records one failure for each
 * prefix with no match. The result carries the holder's title, the archive id, the REAL nature and
 * the collected failures, so with both switches off, or both files found, the failure list is
 * empty.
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
import cn.hutool.core.io.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import org.dom4j.Element;
import org.springframework.util.CollectionUtils;

/**
 * 顶层校验（目录文件、说明文件）
 *
 */
@CheckPlugin(name = "topSpecFile")
@Data
public class TopSpecFileCheckPlugin extends Item implements ICheck {
    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID, FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {
        ItemCheckResult result = new ItemCheckResult();
        result.setFileHolder(fileHolder);
        result.setStartTime(System.currentTimeMillis());
        result.setItemCode("topSpecFile");
        String title = fileHolder.getTitle();
        List<CheckFailInfo> infos = new ArrayList<>();

        //根据配置解析校验开关
        TopSeecFileProperty property = parseElements(element);
        String path = fileHolder.getRawCheckPath();
        //说明文件
        if (property.isSpecFileCheck()) {
            // loopFiles walks the parent directory and its subdirectories, so a matching file
            // nested deeper still counts as present; the prefix includes the dot, so a name like
            // 说明文件copy.xml does not match.
            List<File> files = FileUtil.loopFiles(new File(fileHolder.getRawCheckPath()).getParentFile(), new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.getName().startsWith("说明文件.");
                }
            });
            // Only an empty match list adds a failure; two or more matching files pass the same as
            // one.
            if (CollectionUtils.isEmpty(files)) {
                infos.add(new CheckFailInfo(archiveUUID, title, "说明文件不存在",
                        Nature.REAL, "topSpecFile"));
            }
        }
        //目录文件
        if (property.isDirFileCheck()) {
            List<File> files = FileUtil.loopFiles(new File(fileHolder.getRawCheckPath()).getParentFile(), new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.getName().startsWith("目录文件.");
                }
            });
            if (CollectionUtils.isEmpty(files)) {
                infos.add(new CheckFailInfo(archiveUUID, title, "目录文件不存在",
                        Nature.REAL, "topSpecFile"));
            }
        }
        result.setTitle(title);
        result.setArchivalId(archiveUUID);
        result.setNature(Nature.REAL);
        result.setInfos(infos);
        return result;
    }

    /**
     * A child turns a switch on only when its state is true in any letter case and its switchName
     * is readmeFile or dirFile, also ignoring case; other children are skipped, and a later false
     * never turns off a switch already set, so switchName="DirFile" state="TRUE" enables only the
     * 目录文件 check.
     */
    public TopSeecFileProperty parseElements(Element element) {
        List<Element> elements = element.elements();
        TopSeecFileProperty topSeecFileProperty = new TopSeecFileProperty();
        for (Element e : elements) {
            String switchName = e.attributeValue("switchName");
            String state = e.attributeValue("state");
            if ("true".equalsIgnoreCase(state) && "readmeFile".equalsIgnoreCase(switchName)) {
                topSeecFileProperty.setSpecFileCheck(true);
            } else if ("true".equalsIgnoreCase(state) && "dirFile".equalsIgnoreCase(switchName)) {
                topSeecFileProperty.setDirFileCheck(true);
            }
        }
        return topSeecFileProperty;
    }


}
