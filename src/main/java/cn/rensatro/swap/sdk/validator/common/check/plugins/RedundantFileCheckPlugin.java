/*
 * Reports files in a checked package that no listing accounts for. In mapping mode the expected
 * names come from fileHolder, and the archival XML and attribute-map file names are also ignored.
 * Otherwise they come from CheckUtil's document listing of the raw check path, with a path-based
 * fallback when that listing is empty. Each file found recursively under the holder's file whose
 * name is in neither list yields a SAFE CheckFailInfo, showing its path with the prefix from
 * getPrefixPath removed.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import cn.rensatro.swap.sdk.validator.common.bo.ElementHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.check.ICheck;
import cn.rensatro.swap.sdk.validator.common.check.constant.CheckItem;
import cn.rensatro.swap.sdk.validator.common.dto.Nature;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckFailInfo;
import cn.rensatro.swap.sdk.validator.common.pojo.DocumentAttribute;
import cn.rensatro.swap.sdk.validator.common.pojo.Item;
import cn.rensatro.swap.sdk.validator.common.pojo.ItemCheckResult;
import cn.rensatro.swap.sdk.validator.common.utils.CheckUtil;
import cn.hutool.core.util.StrUtil;
import lombok.Data;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.dom4j.Element;

/**
 * 多余文件检查
 */
@Data
@CheckPlugin(name = "redundant")
public class RedundantFileCheckPlugin extends Item implements ICheck {
    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID, FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {
        ItemCheckResult result = new ItemCheckResult();
        result.setFileHolder(fileHolder);
        result.setStartTime(System.currentTimeMillis());
        result.setItemCode("redundant");
        String title = fileHolder.getTitle();
        List<String> ingoreFileNameList = new ArrayList<>();
        // The metadata description file is skipped in both modes.
        ingoreFileNameList.add("元数据描述信息.xml");
        List<CheckFailInfo> exceptions = new ArrayList<>();
        List<String> checkFileNameList = new ArrayList<>();
        String fileHolderPath = fileHolder.getFile().getPath();
        String prefixPath = getPrefixPath(fileHolderPath);
        if (fileHolder.isMappingMode()) {
            checkFileNameList = fileHolder.getFileNames(fileHolder.getFile().getPath());
            String archivalXmlFileName = fileHolder.getArchivalXmlFileName();
            String fileAttrMapFileName = fileHolder.getFileAttrMapFileName();
            if (StrUtil.isNotBlank(archivalXmlFileName)) {
                ingoreFileNameList.add(fileHolder.getArchivalXmlFileName());
            }
            if (StrUtil.isNotBlank(fileAttrMapFileName)) {
                ingoreFileNameList.add(fileAttrMapFileName);
            }
        } else {
            String archivePath = fileHolder.getRawCheckPath();
            File archiveFile = getFile(archivePath);
            List<DocumentAttribute> checkDocumentList = new ArrayList<>();
            checkDocumentList = CheckUtil.getCheckDocument(archiveFile);
            if (CollectionUtils.isEmpty(checkDocumentList)) {
                // The path-based listing is used only when the first listing comes back empty.
                checkDocumentList = CheckUtil.getCheckDocumentInPath(archiveFile);
            }
            checkFileNameList = checkDocumentList.stream().map(DocumentAttribute::getName).collect(Collectors.toList());
        }

        List<File> existFileList = new ArrayList<>();
        // Collects files recursively into existFileList, which is then compared against the
        // expected names.
        CheckUtil.getAllFilesInPath(fileHolder.getFile(), existFileList);

        String errorInfoFormat = "检测包中的《【%s】》为多余文件，请及时进行排查，文件地址为：【%s】";
        for (File existFile : existFileList) {
            // Matching is by bare file name, not path, so a listed name also excuses a file of
            // that name in any subdirectory.
            if (ingoreFileNameList.contains(existFile.getName()) || checkFileNameList.contains(existFile.getName())) {
                continue;
            }
            // String.replace removes every occurrence of the prefix, leaving the path as shown
            // relative to the job directory.
            exceptions.add(new CheckFailInfo(archiveUUID, title, String.format(errorInfoFormat, existFile.getName(), existFile.getAbsolutePath().replace(prefixPath, "")), Nature.SAFE, CheckItem.REDUNDANT_FILE.getCode()));
        }

        result.setTitle(title);
        result.setArchivalId(archiveUUID);
        result.setNature(Nature.SAFE);
        result.setInfos(exceptions);
        result.setEndTime(System.currentTimeMillis());
        return result;
    }

    /**
     * Cuts the path just after the directory segment that follows "validator". With "/" as
     * separator, "/data/validator/job1/pkg" gives "/data/validator/job1", and a path with no
     * "/validator/" comes back unchanged.
     */
    private String getPrefixPath(String fileHolderPath) {
        String prefixPath = fileHolderPath;
        String validateUrlStr = File.separator + "validator" + File.separator;
        int validatorPathIndex = fileHolderPath.indexOf(validateUrlStr);
        if (validatorPathIndex >= 0) {
            // Searching starts past the marker, so the first separator found ends the segment
            // right after "validator"; if none exists, the whole path is kept.
            int nextSeparatorIndex = prefixPath.indexOf(File.separator, validatorPathIndex + validateUrlStr.length());
            int subStrEndIndex = 0;
            if (nextSeparatorIndex < 0) {
                subStrEndIndex = fileHolderPath.length();
            } else {
                subStrEndIndex = nextSeparatorIndex;
            }
            prefixPath = prefixPath.substring(0, subStrEndIndex);
        }

        return prefixPath;
    }
}
