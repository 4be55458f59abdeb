/*
 * Runs the solidify check on one archive package and returns its result. It loads the package's
 * metadata properties and its document attributes, which come from the mapping in mapping mode and
 * from the package file otherwise. It then takes the first check-type setting whose state is
 * "true"; with none, nothing is checked. In 自动校验 mode each document goes to a strategy chosen by
 * its own checksum type; otherwise one strategy, named by the configured check type, gets all
 * documents at once. Every failure a strategy returns is added to the result, together with the
 * title, archival id, nature and timing.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import cn.rensatro.swap.sdk.validator.common.bo.ElementHolder;
import cn.rensatro.swap.sdk.validator.common.bo.ElementType;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.bo.XmlProperty;
import cn.rensatro.swap.sdk.validator.common.bo.XmlPropertyCheckType;
import cn.rensatro.swap.sdk.validator.common.check.ICheck;
import cn.rensatro.swap.sdk.validator.common.dto.Nature;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckFailInfo;
import cn.rensatro.swap.sdk.validator.common.pojo.DocumentAttribute;
import cn.rensatro.swap.sdk.validator.common.pojo.Item;
import cn.rensatro.swap.sdk.validator.common.pojo.ItemCheckResult;
import cn.rensatro.swap.sdk.validator.common.strategy.SolidifyTemplateDto;
import cn.rensatro.swap.sdk.validator.common.strategy.ValidatorProcessFactory;
import cn.rensatro.swap.sdk.validator.common.strategy.config.ValidatorPolicySelection;
import cn.rensatro.swap.sdk.validator.common.template.Property;
import cn.rensatro.swap.sdk.validator.common.utils.CheckUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ObjectUtils;

/**
 * 固化信息检测
 *
 */
@CheckPlugin(name = "solidify")
@Data
@EqualsAndHashCode(callSuper = false)
public class SolidifyInformationValidityCheckPlugin extends Item implements ICheck {

    /**
     * 日志记录
     */
    private static Logger logger = LoggerFactory.getLogger(SolidifyInformationValidityCheckPlugin.class);

    /**
     * 属性标签
     */
    private static final String PROPERTY_TAG = "property";

    /**
     * 哈希规则
     */
    private static final String FILE_HASH_TAG = "file_info";

    /**
     * Strategy selector reached through its singleton; each lookup passes the key "solidify" plus
     * a type string to get the validator to run.
     */
    private ValidatorPolicySelection validatorPolicySelection = ValidatorPolicySelection.getInstance();

    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archivalId,
        FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {
        Nature nature = elementHolder.getNature();
        logger.info("检测进入了 SolidifyInformationValidityCheckPlugin check");
        String archivePath = fileHolder.getRawCheckPath();
        List<CheckFailInfo> exceptions = new ArrayList<>();

        ItemCheckResult result = new ItemCheckResult();
        result.setFileHolder(fileHolder);
        result.setStartTime(System.currentTimeMillis());
        result.setItemCode("solidify");
        File file = getFile(archivePath);
        Map<String, Property> metadataAttribute = new HashMap<>();
        List<DocumentAttribute> checkProperties = new ArrayList<>();
        // A failure in either call is only logged, and the check goes on. Whatever was read before
        // the exception keeps its value, and the rest keeps its empty default. An empty document
        // list means no strategy runs in 自动校验 mode.
        try {
            metadataAttribute = fileHolder.getAllPropertes();
            checkProperties = fileHolder.isMappingMode() ? fileHolder.getDocumentAttrByMapping() : CheckUtil.getCheckDocument(file);
        } catch (Exception e) {
            logger.error("获取元数据信息失败");
        }
        // The title is derived from the metadata map loaded above and is reused for every strategy
        // call and for the result.
        String title = CheckUtil.getTitle(metadataAttribute);

        Map<String, ? extends XmlProperty> xmlProperties = elementHolder.getProperty(ElementType.CHECK_TYPE);
        XmlPropertyCheckType checkItem = null;
        // Every CHECK_TYPE value is cast to XmlPropertyCheckType, so a value of another type would
        // throw ClassCastException. Of those with state "true", only the first in the map's
        // iteration order is used.
        Optional<XmlPropertyCheckType> optionalXmlPropertyCheckType = xmlProperties.values().stream().filter(p -> "true".equals(((XmlPropertyCheckType) p).getState())).map(p -> (XmlPropertyCheckType) p).collect(Collectors.toList()).stream().findFirst();
        if (optionalXmlPropertyCheckType.isPresent()) {
            checkItem = optionalXmlPropertyCheckType.get();
        }
        if (checkItem == null) {
            // 未启用固化信息属性检测
        } else {
            // 选择不同的检测类型
            if ("自动校验".equals(checkItem.getCheckType())) {
                // 校验文档的checkProperties 信息
                for (DocumentAttribute documentAttribute : checkProperties) {
                    // 采用哪种哈希算法 选择校验策略
                    ValidatorProcessFactory validatorProcessFactory = validatorPolicySelection.businessHandlerChooser("solidify", documentAttribute.getChecksumType());
                    // Each document is wrapped in its own one-element list, so a strategy sees one
                    // document at a time and returns at most one failure per document.
                    CheckFailInfo checkFailInfo = (CheckFailInfo) validatorProcessFactory.validatorProcess(new SolidifyTemplateDto(title, getPath(archivePath), nature, archivalId, Arrays.asList(documentAttribute), metadataAttribute));
                    // A null return means the document passed, because ObjectUtils.isEmpty treats
                    // null as empty.
                    if (!ObjectUtils.isEmpty(checkFailInfo)) {
                        exceptions.add(checkFailInfo);
                    }
                }
            } else {
                // Any check type other than 自动校验 names the strategy directly, and the whole
                // document list goes to a single call, giving at most one failure in total.
                ValidatorProcessFactory validatorProcessFactory = validatorPolicySelection.businessHandlerChooser("solidify", checkItem.getCheckType());
                CheckFailInfo checkFailInfo = (CheckFailInfo) validatorProcessFactory.validatorProcess(new SolidifyTemplateDto(title, getPath(archivePath), nature, archivalId, checkProperties, metadataAttribute));
                if (!ObjectUtils.isEmpty(checkFailInfo)) {
                    exceptions.add(checkFailInfo);
                }
            }
        }

        result.setTitle(title);
        result.setArchivalId(archivalId);
        result.setInfos(exceptions);
        result.setNature(nature);
        result.setEndTime(System.currentTimeMillis());
        return result;
    }

}
