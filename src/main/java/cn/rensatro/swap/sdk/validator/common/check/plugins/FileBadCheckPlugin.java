/*
 * Checks a record's attachment folder for single-layer PDFs and for files that fail a
 * suffix-specific integrity test, driven by an XML rule element. parseElement turns the element's
 * property children into a map keyed by code, plus a nature. check reads the states of the
 * doubleLayer and fileBadType entries and runs each enabled pass over the folder from
 * fileHolder.getFile(). Each pass adds at most one CheckFailInfo that names every offending file,
 * and buildCheckResult wraps the collected list so the result passes only when the list is empty.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import cn.rensatro.swap.sdk.validator.common.bo.ElementHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.check.ICheck;
import cn.rensatro.swap.sdk.validator.common.check.constant.CheckItem;
import cn.rensatro.swap.sdk.validator.common.dto.Nature;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckFailInfo;
import cn.rensatro.swap.sdk.validator.common.pojo.Item;
import cn.rensatro.swap.sdk.validator.common.pojo.ItemCheckResult;
import cn.rensatro.swap.sdk.validator.common.strategy.ValidatorProcessFactory;
import cn.rensatro.swap.sdk.validator.common.strategy.config.ValidatorPolicySelection;
import cn.rensatro.swap.sdk.validator.common.utils.CommonUtils;
import cn.rensatro.swap.sdk.validator.common.utils.PdfUtils;
import cn.hutool.core.util.ArrayUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 文件损坏检查插件
 *
 */
@CheckPlugin(name = "fileBadType")
public class FileBadCheckPlugin extends Item implements ICheck {
    private static Logger logger = LoggerFactory.getLogger(FileBadCheckPlugin.class);
    private static final String NODE_TAG_PROPERTY = "property";

    /**
     * Suffix handlers for the damage pass are looked up through this selection instance, once per
     * file.
     */
    private ValidatorPolicySelection validatorPolicySelection = ValidatorPolicySelection.getInstance();

    /**
     * Parsed form of the rule element: property entries keyed by their code attribute, plus the
     * nature that is copied onto every failure and onto the result.
     */
    @Data
    private static class CheckRule {
        private Map<String, FileBadCheckProperty> checkRuleMap;
        private Nature nature;

        public CheckRule() {
        }
    }

    /**
     * One property child of the rule element; check reads only its state, and a pass is enabled
     * only when that state is exactly the string true.
     */
    @Data
    private static class FileBadCheckProperty {
        /**
         * 检查项编码
         */
        private String code;
        /**
         * 检验项名称
         */
        private String name;
        /**
         * 检验状态
         */
        private String state;

        public  FileBadCheckProperty(Element element) {
            this.code = element.attributeValue("code");
            this.name = element.attributeValue("name");
            this.state = element.attributeValue("state");
        }
    }


    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID, FileHolderContext fileHolderContext, FileHolder fileHolder) {
        // The rule is parsed again on every call, so nothing is cached between records.
        CheckRule checkRule = parseElement(element);
        List<CheckFailInfo> failInfoList = new ArrayList<>();
        String title = CommonUtils.getValue(fileHolder, "title");
        // With no property children, neither pass runs and the result passes with an empty failure
        // list.
        if (CollectionUtils.isEmpty(checkRule.getCheckRuleMap())) {
            return buildCheckResult(fileHolder, checkRule, title, archiveUUID, failInfoList);
        }
        FileBadCheckProperty doubleLayerCheckProperty = checkRule.getCheckRuleMap().get("doubleLayer");
        FileBadCheckProperty fileBadTypeCheckProperty = checkRule.getCheckRuleMap().get("fileBadType");
        // A missing property counts as disabled, and the comparison below is case-sensitive, so a
        // state of TRUE or a null state attribute also leaves the pass off.
        String doubleLayerCheck = "false", fileBadTypeCheck = "false";
        if (doubleLayerCheckProperty != null) {
            doubleLayerCheck = doubleLayerCheckProperty.getState();
        }
        if (fileBadTypeCheckProperty != null) {
            fileBadTypeCheck = fileBadTypeCheckProperty.getState();
        }
        if (!"true".equals(doubleLayerCheck) && !"true".equals(fileBadTypeCheck)) {
            return buildCheckResult(fileHolder, checkRule, title, archiveUUID, failInfoList);
        }
        // The double-layer pass has two modes. If no PDF name carries the (双层) mark, every PDF is
        // tested. Otherwise only unmarked PDFs without a marked twin are tested. When every PDF is
        // marked the two sizes are equal, so nothing is tested.
        if ("true".equals(doubleLayerCheck)) {
            // filterPdfFile returns an empty list for a null or empty listing, so a folder with
            // nothing in it skips this pass.
            List<File> fileList = filterPdfFile(fileHolder.getFile().listFiles());
            if (!CollectionUtils.isEmpty(fileList)) {
                List<File> doublePdfFileList = filterPdfFileEndWithDouble(fileList);
                if (CollectionUtils.isEmpty(doublePdfFileList)) {
                    List<String> fileNameList = new ArrayList<>();
                    for (File file : fileList) {
                        // A true result from checkPdfIsMonolayer marks the file as single-layer,
                        // which makes it a failure.
                        boolean checkResult = PdfUtils.checkPdfIsMonolayer(file);
                        if (checkResult) {
                            fileNameList.add(file.getName());
                        }
                    }
                    if (!CollectionUtils.isEmpty(fileNameList)) {
                        // All single-layer names go into one message joined by commas, e.g. a.pdf
                        // and b.pdf give 原文[a.pdf,b.pdf]为单层pdf文件，请进行检查。
                        String format = "原文[%s]为单层pdf文件，请进行检查。";
                        String fileNames = fileNameList.stream().collect(Collectors.joining(","));
                        failInfoList.add(new CheckFailInfo(
                                archiveUUID, title, String.format(format, fileNames), checkRule.getNature(), CheckItem.FILE_BAD_TYPE.getCode()
                        ));
                    }
                } else {
                    if (fileList.size() != doublePdfFileList.size()) {
                        List<String> doubleFileNameList = doublePdfFileList.stream().map(File::getName).collect(Collectors.toList());
                        @SuppressWarnings("all")
                        List<File> difference = (List<File>) org.apache.commons.collections.CollectionUtils.subtract(fileList, doublePdfFileList);
                        List<String> fileNameList = new ArrayList<>();
                        for (File file : difference) {
                            // Every name here contains .pdf, so a dot is always found; the base
                            // name is the text before the last dot, e.g. a.pdf gives a.
                            String fileName = file.getName().substring(0, file.getName().lastIndexOf("."));
                            boolean checkFlag = true;
                            for (String name : doubleFileNameList) {
                                name = name.substring(0, name.lastIndexOf("."));
                                // An unmarked file is skipped when a marked base name is its base
                                // name plus the mark. For example, "a.pdf" is covered by
                                // "a(双层).pdf", but not by "data(双层).pdf".
                                if (name.equals(fileName + "(双层)") || name.equals(fileName + "（双层）")) {
                                    // The inner loop keeps scanning after a match; the flag only
                                    // ever changes from true to false.
                                    checkFlag = false;
                                }
                            }
                            // Unmarked files that have a marked twin are treated as covered and
                            // are never opened.
                            if(checkFlag){
                                boolean checkResult = PdfUtils.checkPdfIsMonolayer(file);
                                if (checkResult) {
                                    fileNameList.add(file.getName());
                                }
                            }
                        }
                        if (!CollectionUtils.isEmpty(fileNameList)) {
                            String format = "原文[%s]为单层pdf文件，请进行检查。";
                            String fileNames = fileNameList.stream().collect(Collectors.joining(","));
                            failInfoList.add(new CheckFailInfo(
                                    archiveUUID, title, String.format(format, fileNames), checkRule.getNature(), CheckItem.FILE_BAD_TYPE.getCode()
                            ));
                        }
                    }
                }
            }
        }
        // The damage pass runs independently of the double-layer pass, so one call can add two
        // failure entries with the same nature and item code.
        if ("true".equals(fileBadTypeCheck)) {
            List<String> fileNameList = new ArrayList<>();
            // Every entry of the folder is visited, PDF or not.
            for (File file : fileHolder.getFile().listFiles()) {
                String name = file.getName();
                int lastDotIndex = name.lastIndexOf(".");
                // The suffix is the text after the last dot, lowercased, e.g. Scan.PDF gives pdf;
                // a name with no dot gives the whole name, because lastIndexOf returns -1.
                String suff = name.substring(lastDotIndex + 1, name.length()).toLowerCase();
                // A suffix with no registered handler returns null and is skipped, so unknown
                // types never fail this pass.
                ValidatorProcessFactory validatorProcessFactory = validatorPolicySelection.businessHandlerChooser("suffixCheckFileObj", suff);
                if (validatorProcessFactory != null) {
                    // The handler's result is cast to Boolean; false means the file is reported as
                    // damaged.
                    boolean checkResult = (Boolean) validatorProcessFactory.validatorProcess(file.getPath());
                    if (!checkResult) {
                        fileNameList.add(file.getName());
                    }
                }
            }
            if (!CollectionUtils.isEmpty(fileNameList)) {
                String format = "原文[%s]已损坏，请进行检查。";
                String fileNames = fileNameList.stream().collect(Collectors.joining(","));
                failInfoList.add(new CheckFailInfo(
                        archiveUUID, title, String.format(format, fileNames), checkRule.getNature(), CheckItem.FILE_BAD_TYPE.getCode()
                ));
            }

        }
        return buildCheckResult(fileHolder, checkRule, title, archiveUUID, failInfoList);
    }

    /**
     * 封装检验结果
     */
    private ItemCheckResult buildCheckResult(
            FileHolder fileHolder, CheckRule checkRule, String title, String archiveUUID, List<CheckFailInfo> failInfoList) {
        ItemCheckResult result = new ItemCheckResult();
        result.setFileHolder(fileHolder);
        // Start and end times are both taken inside this method, so they cover only the building
        // of the result, not the file checks.
        result.setStartTime(System.currentTimeMillis());
        result.setNature(checkRule.getNature());
        result.setItemCode(CheckItem.FILE_BAD_TYPE.getCode());
        result.setTitle(title);
        result.setArchivalId(archiveUUID);
        // Pass or fail depends only on whether any failure entry was collected.
        if (CollectionUtils.isEmpty(failInfoList)) {
            //成功
            result.setPass(true);
        } else {
            //失败
            result.setPass(false);
        }
        result.setInfos(failInfoList);
        result.setEndTime(System.currentTimeMillis());

        return result;
    }

    /**
     * Only direct children named property are kept, and a repeated code overwrites the earlier
     * entry. The nature attribute goes through Nature.getByCode, and whatever that returns is
     * stored as the rule's nature.
     */
    private CheckRule parseElement(Element element) {
        Map<String, FileBadCheckProperty> map = new HashMap<>();
        for (Element e : element.elements()) {
            if (NODE_TAG_PROPERTY.equals(e.getName())) {
                map.put(e.attributeValue("code"), new FileBadCheckProperty(e));
            }
        }
        String natureCode = element.attributeValue("nature");
        Nature nature = Nature.getByCode(natureCode);
        CheckRule checkRule = new CheckRule();
        checkRule.setCheckRuleMap(map);
        checkRule.setNature(nature);
        return checkRule;
    }

    /**
     * 过滤文件夹下的pdf文件
     *
     * @param fileArray 文件数组
     * @return 文件列表
     */
    private List<File> filterPdfFile(File[] fileArray) {
        // A null or empty array yields a new empty list, never null.
        if (ArrayUtil.isEmpty(fileArray)) {
            return new ArrayList<>();
        }
        List<File> fileList = new ArrayList<>(Arrays.asList(fileArray));
        List<File> resultFileList = new ArrayList<>();
        for (File file : fileList) {
            // This is a case-sensitive substring test, so Scan.PDF is left out while a.pdf.bak is
            // kept.
            if (file.getName().contains(".pdf")) {
                resultFileList.add(file);
            }
        }
        return resultFileList;
    }

    /**
     * 过滤文件夹下结尾为双层的PDF文件
     *
     * @param fileList 文件列表
     * @return 双层PDF文件列表
     */
    private List<File> filterPdfFileEndWithDouble(List<File> fileList) {
        if (CollectionUtils.isEmpty(fileList)) {
            return new ArrayList<>();
        }
        List<File> resultFileList = new ArrayList<>();
        for (File file : fileList) {
            String name = file.getName();
            int lastDotIndex = name.lastIndexOf(".");
            String fileName = name.substring(0, lastDotIndex);
            // Both ASCII and full-width parentheses are accepted, and the mark must end the base
            // name, so a(双层).pdf matches but (双层)a.pdf does not.
            if (fileName.endsWith("(双层)") || fileName.endsWith("（双层）")) {
                resultFileList.add(file);
            }
        }
        return resultFileList;
    }

}
