/*
 * Checks page counts of the attachment files in an archive's folder, driven by the "property"
 * children of the configured element. parseElement maps each property's checkType to its
 * attributes. check then reads the states of "sumPageCountCheck" and "sumDigitalPageCountCheck".
 * The first compares the page total of the preferred file format (filterFile) with a metadata
 * field. The second totals pages per format (groupFileByType) and flags formats whose totals
 * differ. pageCount picks a PDF, OFD or TIFF reader from the file name, or counts a JPG as one
 * page. Every path ends in buildCheckResult, which passes only when no failure was recorded.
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
import cn.rensatro.swap.sdk.validator.common.utils.CommonUtils;
import cn.rensatro.swap.sdk.validator.common.utils.PdfUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.FileImageInputStream;

import lombok.Data;
import org.apache.commons.lang3.ArrayUtils;
import org.dom4j.Element;
import org.ofdrw.reader.OFDReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 附件页数校验
 * 		原文页数与元数据页数是否一致
 * 		不同格式原文的页数是否一致
 */
@CheckPlugin(name = "attachmentFileComplete")
public class AttachmentFileValidPlugin extends Item implements ICheck {

    private static Logger logger = LoggerFactory.getLogger(AttachmentFileValidPlugin.class);

    /**
     * Only child elements with this tag become check rules; all other children of the configured
     * element are ignored.
     */
    private static final String NODE_TAG_PROPERTY = "property";

    /**
     * Both checks may run on one call and each adds at most one failure, so a result holds zero,
     * one or two infos.
     */
    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID, FileHolderContext fileHolderContext, FileHolder fileHolder) {
        CheckRule checkRule = parseElement(element);
        List<CheckFailInfo> failInfoList = new ArrayList<CheckFailInfo>();
        String title = CommonUtils.getValue(fileHolder, "title");
        // With no property children there is nothing to check, and the archive passes with an
        // empty failure list.
        if (CollectionUtils.isEmpty(checkRule.getCheckRuleMap())) {
            return buildCheckResult(fileHolder, checkRule, title, archiveUUID, failInfoList);
        }

        AttachmentFileValidCheckProperty metaDataCheckProperty = checkRule.getCheckRuleMap().get("sumPageCountCheck");
        AttachmentFileValidCheckProperty digitalFileCheckProperty = checkRule.getCheckRuleMap().get("sumDigitalPageCountCheck");

        // Defaults to "false" so a missing property disables its check; the state is compared with
        // exactly "true", so "TRUE" or a null state also disable it.
        String metaDataCheck = "false";
        String digitalFileCheck = "false";

        if(metaDataCheckProperty != null){
            metaDataCheck = metaDataCheckProperty.getState();
        }

        if(digitalFileCheckProperty != null){
            digitalFileCheck = digitalFileCheckProperty.getState();
        }

        // When both checks are disabled, the method returns a passing result without touching the
        // file system.
        if(!"true".equals(metaDataCheck) && !"true".equals(digitalFileCheck)){
            return buildCheckResult(fileHolder, checkRule, title, archiveUUID, failInfoList);
        }

        if("true".equals(metaDataCheck)){
            //获取元数据页数
            String metadataPageField = checkRule.getCheckRuleMap().get("sumPageCountCheck").getMetadataPageField();
            String value = CommonUtils.getValue(fileHolder, metadataPageField);
            //校验 value 是否是正整数，不是正整数直接跳过，不做影响
            boolean isPositiveInt = this.checkValuePositiveInt(value);
            if(isPositiveInt){
                //先获取指定的这些文件的页数叠加
                File[] files = fileHolder.getFile().listFiles();
                // Only the highest-priority format is counted: a folder with a.pdf (3 pages) and
                // a.jpg gives 3, and the JPG is ignored.
                List<File> fileList = this.filterFile(files);
                if(!CollectionUtils.isEmpty(fileList)){
                    int sumPage = 0;
                    for (File file : fileList) {
                        sumPage += this.pageCount(file);
                    }

                    // The value matched digits only, but a digit string beyond int range makes
                    // Integer.parseInt throw NumberFormatException out of check.
                    if(sumPage != Integer.parseInt(value)){
                        String initialReason = "档案[%s]原文页数与档案信息不匹配，需要调整。";
                        failInfoList.add(new CheckFailInfo(
                                archiveUUID,
                                title,
                                String.format(initialReason, title),
                                checkRule.getNature(),
                                CheckItem.ATTACHMENT.getCode()));
                    }
                }
            }
        }
        if("true".equals(digitalFileCheck)){
            //根据文件类型分组
            Map<String, List<File>> fileTypeGroup = this.groupFileByType(fileHolder.getFile().listFiles());
            List<Integer> pageCountList = new ArrayList<>(); //各类型文件的页数集合,用于判断数量是否一致.
            //获取各类型文件的页数
            for (Map.Entry<String, List<File>> item : fileTypeGroup.entrySet()) {
                int sumPage = 0;
                //某一类型文件的集合
                for (File file : item.getValue()) {
                    sumPage += this.pageCount(file);
                }
                // Holds one total per format. The HashMap's iteration order does not matter,
                // because only equality of the totals is tested.
                pageCountList.add(sumPage);
            }

            //判断页数是否都一致
            boolean pageNumDiffer = hasDifferentElements(pageCountList);
            if(pageNumDiffer){
                String initialReason = "档案[%s]原文下不同格式的文件页数并不相同，请进行检查。";
                failInfoList.add(new CheckFailInfo(
                        archiveUUID,
                        title,
                        String.format(initialReason, title),
                        checkRule.getNature(),
                        CheckItem.ATTACHMENT.getCode()));
            }
        }
        return buildCheckResult(fileHolder, checkRule, title, archiveUUID, failInfoList);
    }

    /**
     * Start and end times are both taken while this result is built.
     */
    private ItemCheckResult buildCheckResult(FileHolder fileHolder, CheckRule checkRule, String title, String archiveUUID, List<CheckFailInfo> failInfoList) {
        ItemCheckResult result = new ItemCheckResult();
        result.setFileHolder(fileHolder);
        result.setStartTime(System.currentTimeMillis());
        result.setNature(checkRule.getNature());
        result.setItemCode(CheckItem.ATTACHMENT.getCode());
        result.setTitle(title);
        result.setArchivalId(archiveUUID);
        // The archive passes only when neither check added a failure.
        if(CollectionUtils.isEmpty(failInfoList)){
            result.setPass(true);
        }else{
            result.setPass(false);
        }
        result.setInfos(failInfoList);
        result.setEndTime(System.currentTimeMillis());
        return result;
    }


    /**
     * Properties are keyed by checkType, so a duplicate checkType keeps the last element, and a
     * property without that attribute is stored under a null key.
     */
    private CheckRule parseElement(Element element) {
        Map<String, AttachmentFileValidCheckProperty> map = new HashMap<>();
        for (Element e : element.elements()) {
            if (NODE_TAG_PROPERTY.equals(e.getName())) {
                map.put(e.attributeValue("checkType"), new AttachmentFileValidCheckProperty(e));
            }
        }

        // The element's "nature" code is turned into a Nature enum and copied onto every failure
        // and onto the result.
        String natureCode = element.attributeValue("nature");
        Nature nature = Nature.getByCode(natureCode);

        CheckRule checkRule = new CheckRule();
        checkRule.setCheckRuleMap(map);
        checkRule.setNature(nature);

        return checkRule;
    }

    @Data
    private static class CheckRule{
        private Map<String, AttachmentFileValidCheckProperty> checkRuleMap;
        private Nature nature;
    }

    /**
     * Holds the raw attribute strings of one property element; an absent attribute stays null.
     */
    @Data
    private static class AttachmentFileValidCheckProperty {
        private String checkType;
        private String checkName;
        private String state;
        private String metadataPageField;
        private String metadataPageFieldName;

        public AttachmentFileValidCheckProperty(Element element) {
            this.checkType = element.attributeValue("checkType");
            this.checkName = element.attributeValue("checkName");
            this.metadataPageField = element.attributeValue("metadataPageField");
            this.metadataPageFieldName = element.attributeValue("metadataPageFieldName");
            this.state = element.attributeValue("state");
        }
    }

    /**
     * 按照pdf>tif>jpg>ofd的文件顺序返回特定文件的集合.
     */
    private List<File> filterFile(File[] fileArray){
        // A null or empty listing yields an empty list, and the metadata comparison is then
        // skipped.
        if(ArrayUtils.isEmpty(fileArray)){
            return new ArrayList<>();
        }
        List<File> fileList = new ArrayList<>(Arrays.asList(fileArray));
        List<File> resultFileList = new ArrayList<>();
        //优先pdf
        for (File file : fileList) {
            // Uses contains rather than a suffix test and matches case-sensitively: "a.pdf.bak" is
            // taken, "A.PDF" is not. The list is still empty at each later stage, because any hit
            // returns first.
            if(file.getName().contains(".pdf")){
                resultFileList.add(file);
            }
        }
        if(!CollectionUtils.isEmpty(resultFileList)){
            return resultFileList;
        }
        //其次tif
        for (File file : fileList) {
            if(file.getName().contains(".tif") || file.getName().contains(".TIF")){
                resultFileList.add(file);
            }
        }
        if(!CollectionUtils.isEmpty(resultFileList)){
            return resultFileList;
        }
        //其次jpg
        for (File file : fileList) {
            if(file.getName().contains(".jpg")){
                resultFileList.add(file);
            }
        }
        if(!CollectionUtils.isEmpty(resultFileList)){
            return resultFileList;
        }
        //其次ofd
        for (File file : fileList) {
            if(file.getName().contains(".ofd")){
                resultFileList.add(file);
            }
        }
        return resultFileList;
    }

    /**
     * 根据文件后缀名分组.
     */
    private Map<String , List<File>> groupFileByType(File[] fileArray){
        // Gives at most four keys; a name such as "x.pdf.jpg" lands in both the pdf and jpg
        // groups, and its pages count in both totals.
        if(ArrayUtils.isEmpty(fileArray)){
            return new HashMap<>();
        }
        Map<String , List<File>> resultMap = new HashMap<>();

        List<File> fileList = new ArrayList<>(Arrays.asList(fileArray));
        List<File> pdfFileList = new ArrayList<>();
        List<File> ofdFileList = new ArrayList<>();
        List<File> tifFileList = new ArrayList<>();
        List<File> jpgFileList = new ArrayList<>();
        //根据不同后缀名分组存储
        for (File file : fileList) {
            if(file.getName().contains(".pdf")){
                pdfFileList.add(file);
            }
            if(file.getName().contains(".ofd")){
                ofdFileList.add(file);
            }
            if(file.getName().contains(".tif") || file.getName().contains(".TIF")){
                tifFileList.add(file);
            }
            if(file.getName().contains(".jpg")){
                jpgFileList.add(file);
            }
        }

        // Empty groups are left out, so a format that is absent does not add a zero total to the
        // comparison.
        if(!CollectionUtils.isEmpty(pdfFileList)){
            resultMap.put("pdf", pdfFileList);
        }
        if(!CollectionUtils.isEmpty(ofdFileList)){
            resultMap.put("ofd", ofdFileList);
        }
        if(!CollectionUtils.isEmpty(tifFileList)){
            resultMap.put("tif", tifFileList);
        }
        if(!CollectionUtils.isEmpty(jpgFileList)){
            resultMap.put("jpg", jpgFileList);
        }

        return resultMap;
    }

    /**
     * 获取文件的页数
     */
    private int pageCount(File file){
        //若后缀为.pdf
        if(file.getName().contains(".pdf")){
            // Unlike the OFD test below, the PDF, TIFF and JPG tests are case-sensitive, so
            // "A.PDF" falls through to 0 pages.
            return PdfUtils.getPdfPageNum(file);
        }
        //其次ofd
        else if(file.getName().toLowerCase().contains(".ofd")){
            OFDReader ofdReader = null;
            try {
                // A read failure is logged and counted as 0 pages, which then lowers the sum that
                // is compared.
                ofdReader = new OFDReader(new FileInputStream(file));
                return ofdReader.getNumberOfPages();
            } catch (IOException e) {
                logger.info("ofd获取页数出现错误！ofd名称：" + file.getName() , e);
                return 0;
            }finally {
                //关闭文件流
                if(Objects.nonNull(ofdReader)){
                    try {
                        // The reader is closed whether or not reading succeeded; an error while
                        // closing is only logged.
                        ofdReader.close();
                    } catch (IOException e) {
                        logger.error(e.getMessage(), e);
                    }
                }
            }
        }//其次tiff
        else if(file.getName().contains(".tif") || file.getName().contains(".TIF")){
            // This lookup sits outside the try, so when no TIFF reader is registered, next()
            // throws NoSuchElementException instead of returning 0.
            ImageReader reader = ImageIO.getImageReadersByFormatName("TIFF").next();
            try (FileImageInputStream input = new FileImageInputStream(file)) {
                reader.setInput(input);
                // Passing true lets the reader scan the whole file to count every page of a
                // multi-page TIFF; any exception yields 0.
                return reader.getNumImages(true);
            }catch (Exception e){
                return 0;
            }finally {
                // The stream is closed above and the reader released here, whether or not reading
                // failed.
                reader.dispose();
            }
        }//其次Jpg
        else if(file.getName().contains(".jpg")){
            // A JPG always counts as exactly one page, without being opened.
            return 1;
        }
        // Any other extension adds nothing to the sums.
        return 0;
    }

    /**
     * 校验是否为纯数字
     */
    private boolean checkValuePositiveInt(String value){
        // Pattern.matches anchors the whole string, so "12a" and "" are rejected; so is a
        // missing value (null).
        return value != null && Pattern.matches("\\d+", value);
    }


    /**
     * 判断集合中元素是否不全相同
     * true : 存在不同的元素
     * false : 元素全部相同或元素少于两个
     */
    public static boolean hasDifferentElements(List list){
        // Elements are compared through a HashSet, so equality follows equals and hashCode; for
        // example [3, 3] gives false and [3, 4] gives true.
        if(list.size()==1 || list.isEmpty()){
            return false;
        }
        Set set = new HashSet(list);
        if(set.size()==1){
            return false;
        }else{
            return true;
        }
    }
}
