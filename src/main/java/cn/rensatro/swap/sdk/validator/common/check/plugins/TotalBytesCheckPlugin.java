/*
 * Compares the byte total of a package directory's files with the size recorded in a metadata
 * field of the file holder. check reads the nature and the settings from the configuration
 * element, sums the lengths of every file under the package path whose name does not end with an
 * ignored suffix, and compares that sum as text with the field value. A mismatch yields one
 * failure showing the total in kilobytes; a match, an empty field with no bytes, or a disabled
 * switch returns a result with no failure infos set. Every returned result gets its end time
 * through returnCheckResult.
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
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;
import org.apache.commons.io.filefilter.NotFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

@Data
@CheckPlugin(name = TotalBytesCheckPlugin.CODE)
public class TotalBytesCheckPlugin extends Item implements ICheck {

    /**
     * Serves as the plugin name, the result's item code and the code on each failure info.
     */
    public static final String CODE = "totalBytes";
    private static final Logger logger = LoggerFactory.getLogger("validator_log");
    /**
     * 读取说明文件的解析器
     */
    private SAXReader saxReader = new SAXReader();
    //说明文件名
    private static final String README_FILE = "说明文件.xml";
    //校验性质的属性名
    private static final String NATURE = "nature";
    private static final String TOTAL_BYTES_CODE = "wjlr";
    //忽略的文件后缀
    private final static String[] IGNORE_SUFFIX = new String[]{".xml", ".DS_Store"};


    /**
     * Converts bytes to gigabytes as a float with three decimals behind a fixed text prefix, so
     * 1610612736 bytes gives 1.500; a null argument fails on unboxing, which the catch turns into
     * a null return.
     */
    public String getFilseSize(Long fileBytes) {
        final int GB = 1024 * 1024 * 1024;
        try {
            DecimalFormat df = new DecimalFormat("原文大小:0.000GB");
            return df.format((float) fileBytes / GB);
        } catch (Exception e) {
            return null;
        }
    }

    private ItemCheckResult createCheckResult(long startTime, String title, String archiveUUID, Nature nature) {
        ItemCheckResult result = new ItemCheckResult();
        result.setStartTime(startTime);
        result.setItemCode(CODE);
        result.setTitle(title);
        result.setArchivalId(archiveUUID);
        result.setNature(nature);

        return result;
    }

    /**
     * Stamps the end time, so each exit of check passes through here to record when checking
     * finished.
     */
    private ItemCheckResult returnCheckResult(ItemCheckResult result) {
        result.setEndTime(System.currentTimeMillis());
        return result;
    }

    /**
     * External general and parameter entities and external DTD loading are turned off before
     * parsing; any read or parse failure, such as a missing file, is logged at debug level and
     * gives null instead of an exception.
     */
    private Document getReadmeXml(String readmePah) {
        try {
            // 禁止加载外部实体
            saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            return saxReader.read(new File(readmePah));
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
            return null;
        }
    }

    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID, FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {
        String path = fileHolder.getRawCheckPath();
        // The last path element, the package directory's name, becomes the result title.
        String packageName = FileUtil.getLastPathEle(Paths.get(path)).toString();
        long startTime = System.currentTimeMillis();
        Nature nature = Nature.getByCode(element.attributeValue(NATURE));
        ItemCheckResult checkResult = createCheckResult(startTime, packageName, archiveUUID, nature);
        Document readmeXml = getReadmeXml(path + File.separator + README_FILE);
        TotalBytesProperty totalBytesProperty = parseElement(element);
        // Only this switch triggers the comparison; otherwise, also when no metadataNumField
        // property sets it, the result carries no failure infos.
        if (Boolean.TRUE.equals(totalBytesProperty.getMetadataNumCheck())) {
            String totalBytes = fileHolder.getValue(totalBytesProperty.getMetadataNumField());
            // SuffixFileFilter不允许为空，不然会报错
            List<File> files = FileUtil.loopFiles(path, new NotFileFilter(new SuffixFileFilter(totalBytesProperty.getUnCheckFormat())));
            Long filesTotal = 0L;
            if (!CollectionUtils.isEmpty(files)) {
                // The reduce only runs on a non-empty list, so getAsLong always finds a value;
                // files of 1000 and 2048 bytes give 3048.
                filesTotal = files.stream().mapToLong(File::length).reduce((totle, length) -> {
                    return totle += length;
                }).getAsLong();
            }
            // An empty field with no counted bytes passes; an empty field with any bytes falls
            // through and fails below.
            if (StringUtils.isEmpty(totalBytes) && filesTotal == 0) {
                return returnCheckResult(checkResult);
            }

            // The comparison is textual, so the field must hold the exact decimal byte count: 3048
            // matches, while 3048.0 or 03048 fail. The message uses integer division by 1024, so
            // 3048 bytes shows as 2.
            if (!filesTotal.toString().equals(totalBytes)) {
                checkResult.setInfos(Arrays.asList(new CheckFailInfo(archiveUUID, "", String.format("该档案的所有原文大小为“【文件合计大小%skb】”，与条目信息并不匹配，请确认后及时进行调整", filesTotal / 1024), nature, CODE)));
                return returnCheckResult(checkResult);
            }

        }
        return returnCheckResult(checkResult);
    }

    /**
     * Starts from the default ignored suffixes, which an unCheckFormat property replaces rather
     * than extends. Boolean.valueOf yields true only for true in any case, so a missing state
     * reads as false, and for repeated codes the last property wins.
     */
    TotalBytesProperty parseElement(Element element) {
        TotalBytesProperty totalBytesProperty = new TotalBytesProperty();
        totalBytesProperty.setUnCheckFormat(Arrays.asList(IGNORE_SUFFIX));
        for (Element property : element.elements("property")) {
            if ("metadataNumField".equals(property.attributeValue("code"))) {
                totalBytesProperty.setMetadataNumField(property.attributeValue("value"));
                totalBytesProperty.setMetadataNumCheck(Boolean.valueOf(property.attributeValue("state")));

            }
            if ("digitalFileCheck".equals(property.attributeValue("code"))) {
                totalBytesProperty.setDigitalFileCheck(Boolean.valueOf(property.attributeValue("state")));
            }
            if ("unCheckFormat".equals(property.attributeValue("code"))) {
                // Each comma-separated entry gets a leading dot with no trimming: pdf,ofd becomes
                // .pdf and .ofd, while pdf, ofd yields ". ofd" with the space kept.
                totalBytesProperty.setUnCheckFormat(Arrays.asList(property.attributeValue("value").split(",")).stream().map(o -> "."+o).collect(Collectors.toList()));
            }
        }

        return totalBytesProperty;
    }

}
