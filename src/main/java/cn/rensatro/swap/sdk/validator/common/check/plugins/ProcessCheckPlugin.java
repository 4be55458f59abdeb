/*
 * Checks that every process node in the package's metadata XML names its step, operator, operation
 * date and operating unit. check locates the metadata file through getFile. When the file exists,
 * it is read as UTF-8 and each element named node is collected into a ProcessAttr by a recursive
 * walk. A missing file or a document without nodes gives an empty result. Otherwise the first
 * incomplete node adds a single failure for the whole package and the scan stops; the nature comes
 * from the element holder, not from init.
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@CheckPlugin(name = "process")
@Data
public class ProcessCheckPlugin extends Item implements ICheck {

    private static Logger logger = LoggerFactory.getLogger(ProcessCheckPlugin.class);

    private void extractProcessAttr(File metadataFile, List<ProcessAttr> processAttrList) throws IOException, DocumentException {
        String xmlFromFile = CheckUtil.getXmlFromFile(metadataFile, "UTF-8");
        Element rootElement = CheckUtil.getRootElement(xmlFromFile);
        getProcessNode(rootElement, processAttrList);
    }

    /**
     * Depth-first walk in document order. A node element is recorded and not descended into, so a
     * node nested inside another node is never collected; any other element is searched
     * recursively.
     */
    private void getProcessNode(Element rootElement, List<ProcessAttr> processAttrList) {
        List<Element> elements = rootElement.elements();
        for (Element element : elements) {
            if (StringUtils.equals(element.getName(), "node")) {
                processAttrList.add(new ProcessAttr(element));
            } else {
                getProcessNode(element, processAttrList);
            }
        }

    }

    /**
     * Maps the element's nature attribute code through Nature.getByCode into a Result. check does
     * not call it and takes its nature from the ElementHolder instead.
     */
    public Result init(Element element) {
        logger.info("检测进入了 ProcessCheckPlugin init");
        String natureCode = element.attributeValue("nature");
        Nature nature = Nature.getByCode(natureCode);
        Result result = new Result();
        result.setNature(nature);

        return result;
    }

    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID, FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {
        Nature nature = elementHolder.getNature();

        logger.info("检测进入了 ProcessCheckPlugin check");
        String archivePath = fileHolder.getRawCheckPath();
        List<CheckFailInfo> exceptions = new ArrayList<>();
        ItemCheckResult result = new ItemCheckResult();
        result.setFileHolder(fileHolder);
        result.setStartTime(System.currentTimeMillis());
        result.setItemCode("process");

        File metadataFile = getFile(archivePath);

        List<ProcessAttr> processAttrList = new ArrayList<>();
        // Read or parse errors are logged and rethrown wrapped in RuntimeException, so a malformed
        // metadata file aborts this check instead of producing a failure entry.
        try {
            //将流程信息放入到List<ProcessAttr> 里面；映射模式下包中没有元数据描述信息.xml，也就没有过程节点
            if (metadataFile.exists()) {
                extractProcessAttr(metadataFile, processAttrList);
            }
        } catch (Exception e) {
            logger.error("process_check_plugin 提取过程信息错误！", e);
            throw new RuntimeException(e);
        }
        String title = fileHolder.getTitle();
        result.setArchivalId(archiveUUID);
        result.setTitle(title);
        result.setNature(nature);
        // No nodes means nothing to verify, so an empty infos list is returned with the end time
        // set.
        if (processAttrList.size() == 0) {
            result.setInfos(exceptions);
            result.setEndTime(System.currentTimeMillis());
            return result;
        }

        // StringUtils.isBlank treats null, empty and whitespace-only values as missing. For
        // example, a node with operate_date=" " fails here, adds one failure naming the package
        // title and ends the loop, so later incomplete nodes are not reported separately.
        outer:
        for (ProcessAttr processAttr : processAttrList) {
            if (StringUtils.isBlank(processAttr.getName())
                    || StringUtils.isBlank(processAttr.getOperator())
                    || StringUtils.isBlank(processAttr.getOperatorDate())
                    || StringUtils.isBlank(processAttr.getOperatorUnit())) {
                String format = "《%s》的过程信息填写不完整，请再次检查！";
                exceptions.add(new CheckFailInfo(archiveUUID, title, String.format(format, title), nature, "process"));
                break outer;
            }
        }
        result.setInfos(exceptions);
        result.setEndTime(System.currentTimeMillis());
        return result;
    }

    /**
     * Holds one node element's values as read by the constructor. Any attribute absent from the
     * XML stays null, which the blank test in check treats as incomplete.
     */
    @Data
    private static class ProcessAttr {
        private String name;
        private String operator;
        private String operatorDate;
        private String operatorUnit;

        public ProcessAttr(Element element) {
            this.name = element.attributeValue("name");
            this.operator = element.attributeValue("operator");
            // The date is read from the attribute spelled operate_date, while name and operator
            // come from attributes of the same name as the fields.
            this.operatorDate = element.attributeValue("operate_date");
            // a node without child elements has no operating unit
            this.operatorUnit = element.elements().isEmpty() ? null : ((Element) element.elements().get(0)).getTextTrim();
        }
    }

    /**
     * Holds the nature produced by init.
     */
    @NoArgsConstructor
    @Data
    private static class Result {
        private Nature nature;
    }
}
