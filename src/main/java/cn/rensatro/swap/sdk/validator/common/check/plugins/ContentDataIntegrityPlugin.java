/*
 * Runs a configurable set of content checks on the files under an archive item's directory and
 * returns one ItemCheckResult. The checks cover blank pages, missing pages, side margins, skew,
 * page size, pixel dimensions, colour and DPI. check parses the rule element into a map of
 * per-check properties keyed by checkType, reads each check's enable flag, format list and
 * thresholds, and returns early when nothing is enabled. When a format list names ofd, OFD files
 * are converted to temporary PDFs; their paths are shared with the sub-checks through
 * tempFileMapping and deleted in a finally block. Each sub-check selects files by name through
 * filterToCheckFileList and returns CheckFailInfo entries, and the item passes only when no entry
 * was collected.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import cn.rensatro.swap.sdk.validator.common.bo.ElementHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.check.ICheck;
import cn.rensatro.swap.sdk.validator.common.check.constant.CheckItem;
import cn.rensatro.swap.sdk.validator.common.dto.Nature;
import cn.rensatro.swap.sdk.validator.common.ocr.OcrScanService;
import cn.rensatro.swap.sdk.validator.common.ocr.OcrScanServiceImpl;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckFailInfo;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckProperty;
import cn.rensatro.swap.sdk.validator.common.pojo.Item;
import cn.rensatro.swap.sdk.validator.common.pojo.ItemCheckResult;
import cn.rensatro.swap.sdk.validator.common.pojo.PageSize;
import cn.rensatro.swap.sdk.validator.common.pojo.ResolutionRatio;
import cn.rensatro.swap.sdk.validator.common.pojo.SideBlank;
import cn.rensatro.swap.sdk.validator.common.strategy.config.ValidatorPolicySelection;
import cn.rensatro.swap.sdk.validator.common.utils.CommonUtils;
import cn.rensatro.swap.sdk.validator.common.utils.ExtraInfo;
import cn.rensatro.swap.sdk.validator.common.utils.ImageUtils;
import cn.rensatro.swap.sdk.validator.common.utils.OfdConvertor;
import cn.rensatro.swap.sdk.validator.common.utils.PageContinuityResult;
import cn.rensatro.swap.sdk.validator.common.utils.PdfUtils;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.StrUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;
import org.apache.commons.imaging.ImageInfo;
import org.apache.commons.imaging.Imaging;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 内容的数据完整性
 *
 */
@Data
@CheckPlugin(name = "contentDataIntegrity")
public class ContentDataIntegrityPlugin extends Item implements ICheck {

    private static Logger logger = LoggerFactory.getLogger(ContentDataIntegrityPlugin.class);

    /**
     * Only direct children of the rule element with this tag name become check properties in
     * parseElement; other children are ignored.
     */
    private static final String NODE_TAG_PROPERTY = "property";

    /**
     * Matched as a substring of each format list to decide whether OFD files must be converted
     * before checking, while the sub-checks themselves recognise OFD files by a ".ofd" substring
     * in the file name.
     */
    public static final String SPECIAL_FORMAT = "ofd";

    /**
     * Read only by missingPageCheck; the setter lets a caller supply another OcrScanService in
     * place of the default instance created here.
     */
    @Setter
    OcrScanService ocrScanService = new OcrScanServiceImpl();

    @Setter
    @Getter
    public ValidatorPolicySelection validatorPolicySelection;

    @Setter
    ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

    /**
     * 内容数据完整性检测
     */
    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID,
                                 FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {
        // 1.解析检测规则
        CheckRule checkRule = parseElement(element);

        // Shared by every sub-check below; buildCheckResult marks the item passed only when this
        // list stays empty.
        List<CheckFailInfo> failInfoList = new ArrayList<>();
        // 2.获取标题
        String title = CommonUtils.getValue(fileHolder, "title");
        //配置为空，不校验
        if (CollectionUtils.isEmpty(checkRule.getCheckRuleMap())) {
            // A rule element with no property children yields a passing result without any file
            // being read.
            return buildCheckResult(fileHolder, checkRule, title, archiveUUID, failInfoList);
        }
        //下面是配置不为空的逻辑，检测格式中含有 ofd 才进入 ofd 转换 pdf 逻辑.
        String blankCheck = "false", missingPageCheck = "false", sideBlankCheck = "false", inclineCheck = "false",
                pageSizeCheck = "false", resolutionRatioCheck = "false", colorCheck = "false", dpiCheck = "false";
        // 需要检测文件格式
        String blankCheckFormat = "", missingPageCheckFormat = "", sideBlankCheckFormat = "", inclineCheckFormat = "",
                pageSizeCheckFormat = "", resolutionRatioCheckFormat = "", colorCheckFormat = "";
        // 分辨率参数
        String resolutionRatioCheckWidth = "", resolutionRatioCheckHeight = "";
        // 页面大小参数
        String pageSizeCheckWidth = "", pageSizeCheckHeight = "";
        // 边距参数
        String sideBlankCheckEdgeWidth = "", sideBlankCheckEdgeHeight = "";
        // 彩色参数
        String colorCheckCondition = "";

        // dpi
        String dpiCheckFormat = "", dpiAccuracy = "", dpiSymbol = "";
        // 3.获取所有的property
        ContentDataIntegrityCheckProperty blankCheckProperty = checkRule.getCheckRuleMap().get("blankCheck");
        // Each lookup yields null when no property has that checkType; the defaults above then
        // stay in force ("false" states and empty strings), so an absent check is off and its
        // empty format list selects no files.
        ContentDataIntegrityCheckProperty missingPageCheckProperty = checkRule.getCheckRuleMap().get("missingPageCheck");
        ContentDataIntegrityCheckProperty sideBlankCheckProperty = checkRule.getCheckRuleMap().get("sideBlankCheck");
        ContentDataIntegrityCheckProperty inclineCheckProperty = checkRule.getCheckRuleMap().get("inclineCheck");
        ContentDataIntegrityCheckProperty pageSizeCheckProperty = checkRule.getCheckRuleMap().get("pageSizeCheck");
        ContentDataIntegrityCheckProperty resolutionRatioCheckProperty = checkRule.getCheckRuleMap().get("resolutionRatioCheck");
        ContentDataIntegrityCheckProperty colorCheckProperty = checkRule.getCheckRuleMap().get("colorCheck");
        ContentDataIntegrityCheckProperty dpiCheckProperty = checkRule.getCheckRuleMap().get("dpiCheck");
        // A property that is present but lacks an attribute yields null here; a null state counts
        // as disabled in the tests below, since only the exact string "true" enables a check.
        if (blankCheckProperty != null) {
            blankCheck = blankCheckProperty.getState();
            blankCheckFormat = blankCheckProperty.getCheckFormat();
        }
        if (missingPageCheckProperty != null) {
            missingPageCheck = missingPageCheckProperty.getState();
            missingPageCheckFormat = missingPageCheckProperty.getCheckFormat();
        }
        if (sideBlankCheckProperty != null) {
            sideBlankCheck = sideBlankCheckProperty.getState();
            sideBlankCheckFormat = sideBlankCheckProperty.getCheckFormat();
            sideBlankCheckEdgeWidth = sideBlankCheckProperty.getEdgeWidth();
            sideBlankCheckEdgeHeight = sideBlankCheckProperty.getEdgeHeight();
        }
        if (inclineCheckProperty != null) {
            inclineCheck = inclineCheckProperty.getState();
            inclineCheckFormat = inclineCheckProperty.getCheckFormat();
        }
        if (pageSizeCheckProperty != null) {
            pageSizeCheck = pageSizeCheckProperty.getState();
            pageSizeCheckFormat = pageSizeCheckProperty.getCheckFormat();
            pageSizeCheckWidth = pageSizeCheckProperty.getWidth();
            pageSizeCheckHeight = pageSizeCheckProperty.getHeight();
        }
        if (resolutionRatioCheckProperty != null) {
            resolutionRatioCheck = resolutionRatioCheckProperty.getState();
            resolutionRatioCheckFormat = resolutionRatioCheckProperty.getCheckFormat();
            resolutionRatioCheckWidth = resolutionRatioCheckProperty.getWidth();
            resolutionRatioCheckHeight = resolutionRatioCheckProperty.getHeight();
        }
        if (colorCheckProperty != null) {
            colorCheck = colorCheckProperty.getState();
            colorCheckFormat = colorCheckProperty.getCheckFormat();
            colorCheckCondition = colorCheckProperty.getCondition();
        }
        if (dpiCheckProperty != null) {
            dpiCheck = dpiCheckProperty.getState();
            dpiCheckFormat = dpiCheckProperty.getCheckFormat();
            dpiAccuracy = dpiCheckProperty.getAccuracy();
            dpiSymbol = dpiCheckProperty.getSymbol();
        }

        // 如果都没有配置，直接返回
        if (!"true".equals(blankCheck) && !"true".equals(missingPageCheck) && !"true".equals(sideBlankCheck) && !"true".equals(inclineCheck)
                && !"true".equals(pageSizeCheck) && !"true".equals(resolutionRatioCheck) && !"true".equals(colorCheck) && !"true".equals(dpiCheck)) {
            // No state equals "true", so no file is read and no OFD conversion happens.
            return buildCheckResult(fileHolder, checkRule, title, archiveUUID, failInfoList);
        }

        // 4.根据检测类型分别进行检测
        Map<String, String> tempFileMapping = new HashMap<>();
        try {
            // Conversion runs once for all checks if any of these seven format lists contains
            // "ofd". dpiCheckFormat is not tested here, so when only the dpi check names ofd the
            // map stays empty and dpiCheck skips every OFD file.
            if (blankCheckFormat.contains(SPECIAL_FORMAT) || missingPageCheckFormat.contains(SPECIAL_FORMAT) || sideBlankCheckFormat.contains(SPECIAL_FORMAT)
                    || inclineCheckFormat.contains(SPECIAL_FORMAT) || pageSizeCheckFormat.contains(SPECIAL_FORMAT) || resolutionRatioCheckFormat.contains(SPECIAL_FORMAT)
                    || colorCheckFormat.contains(SPECIAL_FORMAT)) {
                // The returned map replaces the empty one and is read by each sub-check with the
                // original file path as key.
                tempFileMapping = OfdConvertor.tempOfd(fileHolder);
            }
            // 空白页检测
            if ("true".equals(blankCheck)) {
                // Sub-checks run in this fixed order and append their entries in turn. The failure
                // list therefore reads blank, missing page, side blank, incline, page size,
                // resolution, colour, then dpi.
                failInfoList.addAll(blankCheck(fileHolder, blankCheckFormat, archiveUUID, title, checkRule.getNature(), tempFileMapping));
            }
            // 缺页检测
            if ("true".equals(missingPageCheck)) {
                failInfoList.addAll(missingPageCheck(fileHolder, missingPageCheckFormat, archiveUUID, title, checkRule.getNature(), tempFileMapping));
            }
            // 留白检测
            if ("true".equals(sideBlankCheck)) {
                failInfoList.addAll(sideBlankCheck(fileHolder, sideBlankCheckFormat, archiveUUID, title, checkRule.getNature(),
                        sideBlankCheckEdgeWidth, sideBlankCheckEdgeHeight, tempFileMapping));
            }
            // 歪斜页检测
            if ("true".equals(inclineCheck)) {
                // inclineCheck receives the whole rule rather than only its nature, and reads only
                // the nature from it.
                failInfoList.addAll(inclineCheck(fileHolder, inclineCheckFormat, archiveUUID, title, checkRule, tempFileMapping));
            }
            // 页面大小检测
            if ("true".equals(pageSizeCheck)) {
                failInfoList.addAll(pageSizeCheck(fileHolder, pageSizeCheckFormat, archiveUUID, title, checkRule.getNature(),
                        pageSizeCheckWidth, pageSizeCheckHeight, tempFileMapping));
            }
            // 分辨率检测
            if ("true".equals(resolutionRatioCheck)) {
                failInfoList.addAll(resolutionRatioCheck(fileHolder, resolutionRatioCheckFormat, archiveUUID, title, checkRule.getNature(),
                        resolutionRatioCheckWidth, resolutionRatioCheckHeight, tempFileMapping));
            }
            // 彩色检测
            if ("true".equals(colorCheck)) {
                // The colour condition is passed ahead of the format list, unlike the argument
                // order of the other calls.
                failInfoList.addAll(colorCheck(fileHolder, colorCheckCondition, colorCheckFormat, archiveUUID, title, checkRule.getNature(), tempFileMapping));
            }
            // dpi检测
            if ("true".equals(dpiCheck)) {
                failInfoList.addAll(dpiCheck(fileHolder, dpiCheckFormat, archiveUUID, title, checkRule.getNature(), dpiAccuracy, dpiSymbol, tempFileMapping));
            }
        } catch (Exception exception) {
            // An exception from any sub-check skips the checks after it. Entries already collected
            // stay in the list and one more entry for the whole item is added, so the item fails.
            logger.error("[{}]\u5185\u5bb9\u6570\u636e\u5b8c\u6574\u6027\u68c0\u6d4b\u5f02\u5e38", title, exception);
            String format = String.format("[%s]\u5185\u5bb9\u6570\u636e\u5b8c\u6574\u6027\u68c0\u6d4b\u5f02\u5e38\uff0c\u68c0\u6d4b\u672a\u901a\u8fc7\uff0c\u8bf7\u6838\u5bf9", title);
            failInfoList.add(new CheckFailInfo(archiveUUID, title, format, checkRule.getNature(), CheckItem.CONTENT_DATA_INTEGRITY.getCode()));
        } finally {
            // Runs on success and on failure. deleteQuietly ignores files that cannot be removed,
            // so the cleanup never throws out of check.
            if (!tempFileMapping.isEmpty()) {
                tempFileMapping.forEach((k, v) -> FileUtils.deleteQuietly(new File(v)));
            }
        }
        return buildCheckResult(fileHolder, checkRule, title, archiveUUID, failInfoList);
    }

    /**
     * 构建检测结果
     */
    private ItemCheckResult buildCheckResult(FileHolder fileHolder, CheckRule checkRule, String title, String archiveUUID, List<CheckFailInfo> failInfoList) {
        // Both timestamps are taken inside this method, so startTime and endTime bracket only the
        // building of the result, not the checks themselves.
        ItemCheckResult result = new ItemCheckResult();
        result.setFileHolder(fileHolder);
        result.setStartTime(System.currentTimeMillis());
        result.setNature(checkRule.getNature());
        result.setItemCode(CheckItem.CONTENT_DATA_INTEGRITY.getCode());
        result.setTitle(title);
        result.setArchivalId(archiveUUID);
        // A null or empty list means pass; any entry, including the generic exception entry added
        // by check, means fail.
        if (CollectionUtils.isEmpty(failInfoList)) {
            result.setPass(true);
        } else {
            result.setPass(false);
        }
        // 设置检测失败信息列表
        result.setInfos(failInfoList);
        result.setEndTime(System.currentTimeMillis());
        return result;
    }

    /**
     * 空白页检测
     */
    private List<CheckFailInfo> blankCheck(FileHolder fileHolder, String checkFormat, String archiveUUID, String title, Nature nature,
                                           Map<String, String> tempFileMapping) {
        //过滤获取所需检测的文件
        List<File> fileList = filterToCheckFileList(fileHolder, checkFormat);
        // One entry per failing file; files that match neither branch below add nothing.
        List<CheckFailInfo> resultList = new ArrayList<>();
        for (File file : fileList) {
            // 文件为pdf、ofd
            if (file.getName().contains(".pdf") || file.getName().toLowerCase().contains(".ofd")) {
                Set<Integer> blankPages;
                if (file.getName().toLowerCase().contains(".ofd")) {
                    String ofd2PdfPath = tempFileMapping.get(file.getPath());
                    // An OFD file with no converted PDF in the map is skipped without adding an
                    // entry.
                    if (StringUtils.isBlank(ofd2PdfPath)) {
                        continue;
                    }
                    // PdfUtils.blankCheck runs on the converted copy, but the message still names
                    // the original OFD file.
                    blankPages = PdfUtils.blankCheck(new File(ofd2PdfPath));
                } else {
                    blankPages = PdfUtils.blankCheck(file);
                }
                if (!CollectionUtils.isEmpty(blankPages)) {
                    // setToString joins the page numbers with commas, so pages {2, 5} appear as
                    // "2,5" in the message.
                    String format = String.format("[%s]\u6587\u4ef6\u4e2d\u542b\u6709\u7a7a\u767d\u9875\uff0c\u5176\u4e2d\u7b2c%s\u9875\u4e3a\u7a7a\u767d\u9875\uff0c\u68c0\u6d4b\u672a\u901a\u8fc7\uff0c\u8bf7\u6838\u5bf9", file.getName(), setToString(blankPages));
                    resultList.add(new CheckFailInfo(archiveUUID, title, String.format(format, title), nature, CheckItem.CONTENT_DATA_INTEGRITY.getCode()));
                }
            }

            // 文件为tiff、jpg格式
            if (file.getName().contains(".tif") || file.getName().contains(".TIF") || file.getName().contains(".jpg")) {
                boolean checkResult = ImageUtils.blankCheck(file);
                if (checkResult) {
                    String format = String.format("[%s]\u6587\u4ef6\u4e2d\u542b\u6709\u7a7a\u767d\u9875\uff0c\u68c0\u6d4b\u672a\u901a\u8fc7\uff0c\u8bf7\u6838\u5bf9", file.getName());
                    resultList.add(new CheckFailInfo(archiveUUID, title, String.format(format, title), nature, CheckItem.CONTENT_DATA_INTEGRITY.getCode()));
                }
            }

        }
        return resultList;
    }

    /**
     * 缺页检测
     */
    private List<CheckFailInfo> missingPageCheck(FileHolder fileHolder, String checkFormat, String archiveUUID, String title, Nature nature,
                                                 Map<String, String> tempFileMapping) {
        // Only PDF and OFD files are examined; image files that pass the format filter add nothing
        // here.
        List<File> fileList = filterToCheckFileList(fileHolder, checkFormat);
        List<CheckFailInfo> resultList = new ArrayList<>();
        for (File file : fileList) {
            // 判断文件格式是否pdf、ofd
            if (file.getName().contains(".pdf") || file.getName().toLowerCase().contains(".ofd")) {
                PageContinuityResult result;
                if (file.getName().toLowerCase().contains(".ofd")) {
                    String ofd2PdfPath = tempFileMapping.get(file.getPath());
                    if (StringUtils.isBlank(ofd2PdfPath)) {
                        continue;
                    }
                    // The OCR service reads the converted PDF; a null result is tolerated below.
                    result = ocrScanService.getOcrResult(new File(ofd2PdfPath));
                } else {
                    result = ocrScanService.getOcrResult(file);
                }
                // getNoPages holds the page numbers the scan found missing; one entry per file
                // lists all of them.
                if (result != null && !CollectionUtils.isEmpty(result.getNoPages())) {
                    String format = String.format("[%s]\u6587\u4ef6\u4e2d\u5b58\u5728\u7f3a\u9875\uff0c\u5176\u4e2d\u7f3a\u5c11\u7b2c%s\u9875\uff0c\u68c0\u6d4b\u672a\u901a\u8fc7\uff0c\u8bf7\u6838\u5bf9", file.getName(), setToString(result.getNoPages()));
                    resultList.add(new CheckFailInfo(archiveUUID, title, String.format(format, title), nature, CheckItem.CONTENT_DATA_INTEGRITY.getCode()));
                }
            }
        }
        return resultList;
    }

    /**
     * 歪斜页检测
     */
    private List<CheckFailInfo> inclineCheck(FileHolder fileHolder, String checkFormat, String archiveUUID, String title,
                                             CheckRule checkRule, Map<String, String> tempFileMapping) {
        List<File> fileList = filterToCheckFileList(fileHolder, checkFormat);
        List<CheckFailInfo> resultList = new ArrayList<>();
        for (File file : fileList) {
            // A fresh ExtraInfo per file collects the skewed pages that PdfUtils.isIncline writes
            // into it, so results never carry over from one file to the next.
            ExtraInfo info = new ExtraInfo();
            // 文件为pdf、ofd格式
            if (file.getName().contains(".pdf") || file.getName().toLowerCase().contains(".ofd")) {
                if (file.getName().toLowerCase().contains(".ofd")) {
                    String ofd2PdfPath = tempFileMapping.get(file.getPath());
                    if (StringUtils.isBlank(ofd2PdfPath)) {
                        continue;
                    }
                    // The second argument is passed as null for both OFD and PDF inputs.
                    PdfUtils.isIncline(new File(ofd2PdfPath), null, info);
                } else {
                    PdfUtils.isIncline(file, null, info);
                }
                // The outcome is read from info, which isIncline filled, rather than from a return
                // value.
                if (!CollectionUtils.isEmpty(info.getInclinePages())) {
                    String format = String.format("[%s]\u6587\u4ef6\u4e2d\u542b\u6709\u503e\u659c\u9875\uff0c\u5176\u4e2d\u7b2c%s\u9875\u4e3a\u503e\u659c\u9875\uff0c\u68c0\u6d4b\u672a\u901a\u8fc7\uff0c\u8bf7\u6838\u5bf9", file.getName(), setToString(info.getInclinePages()));
                    resultList.add(new CheckFailInfo(archiveUUID, title, String.format(format, title), checkRule.getNature(), CheckItem.CONTENT_DATA_INTEGRITY.getCode()));
                }
            }

            // 文件为tiff、jpg格式
            if (file.getName().contains(".tif") || file.getName().contains(".TIF") || file.getName().contains(".jpg")) {
                // For images a single boolean decides the whole file.
                boolean checkResult = ImageUtils.inclineCheck(file);
                if (checkResult) {
                    String format = String.format("[%s]\u6587\u4ef6\u4e2d\u542b\u6709\u503e\u659c\u9875\uff0c\u68c0\u6d4b\u672a\u901a\u8fc7\uff0c\u8bf7\u6838\u5bf9", file.getName());
                    resultList.add(new CheckFailInfo(archiveUUID, title, String.format(format, title), checkRule.getNature(), CheckItem.CONTENT_DATA_INTEGRITY.getCode()));
                }
            }

        }
        return resultList;
    }

    /**
     * 留白检测
     */
    private List<CheckFailInfo> sideBlankCheck(FileHolder fileHolder, String checkFormat, String archiveUUID, String title, Nature nature,
                                               String sideBlankCheckEdgeWidth, String sideBlankCheckEdgeHeight, Map<String, String> tempFileMapping) {
        // 边距按页面实际尺寸（mm）与像素比例换算后进行比较
        List<File> fileList = filterToCheckFileList(fileHolder, checkFormat);
        List<CheckFailInfo> resultList = new ArrayList<>();
        for (File file : fileList) {
            // 文件为 tif、jpg 类型
            if (file.getName().contains(".tif") || file.getName().contains(".TIF") || file.getName().contains(".jpg")) {
                // ImageIO.read throws on I/O errors; such a file is skipped without adding an
                // entry.
                BufferedImage image = null;
                try {
                    image = ImageIO.read(file);
                } catch (Exception exception) {
                    continue;
                }
                // sideBlank gives the margins and the image size in pixels, and pageSize gives the
                // physical size used to scale them.
                SideBlank sideBlank = ImageUtils.sideBlankCheck(image);
                PageSize pageSize = ImageUtils.getImageSize(file);
                if (sideBlank != null && pageSize != null) {
                    // Each margin is scaled by the ratio of its pixel width to the image width,
                    // then truncated. Example: page width 210, image width 2480 px and left margin
                    // 118 px give 210 × 118 / 2480 ≈ 9.99, stored as 9.
                    int leftWidthMM = (int) (pageSize.getWidth() * ((double) sideBlank.getLeftWidth() / sideBlank.getWidth()));
                    int rightWidthMM = (int) (pageSize.getWidth() * ((double) sideBlank.getRightWidth() / sideBlank.getWidth()));
                    int upHeightMM = (int) (pageSize.getHeight() * ((double) sideBlank.getUpHeight() / sideBlank.getHeight()));
                    int downHeightMM = (int) (pageSize.getHeight() * ((double) sideBlank.getDownHeight() / sideBlank.getHeight()));
                    sideBlank.setLeftWidthMM(leftWidthMM);
                    sideBlank.setRightWidthMM(rightWidthMM);
                    sideBlank.setUpHeightMM(upHeightMM);
                    sideBlank.setDownHeightMM(downHeightMM);
                    // Horizontal margins are checked against edgeWidth and vertical ones against
                    // edgeHeight; each CheckProperty pairs a configured value with a measured one.
                    CheckProperty leftWidthCheckProperty = new CheckProperty(sideBlankCheckEdgeWidth, sideBlank.getLeftWidthMM());
                    CheckProperty rightWidthCheckProperty = new CheckProperty(sideBlankCheckEdgeWidth, sideBlank.getRightWidthMM());
                    CheckProperty upHeightCheckProperty = new CheckProperty(sideBlankCheckEdgeHeight, sideBlank.getUpHeightMM());
                    CheckProperty downHeightCheckProperty = new CheckProperty(sideBlankCheckEdgeHeight, sideBlank.getDownHeightMM());
                    List<CheckProperty> checkPropertyList = new ArrayList<>(
                            Arrays.asList(leftWidthCheckProperty, rightWidthCheckProperty, upHeightCheckProperty, downHeightCheckProperty)
                    );
                    // All four margins go to one call, so any failing margin fails the file with a
                    // single entry. 5.0 is the same third argument that the page-size check
                    // passes.
                    boolean checkResult = CommonUtils.logicalExpressionCheck(checkPropertyList, 5.0);
                    if (!checkResult) {
                        String format = String.format("[%s]\u6587\u4ef6\u7559\u767d\u68c0\u6d4b\u672a\u901a\u8fc7\uff0c\u8bf7\u6838\u5bf9", file.getName());
                        resultList.add(new CheckFailInfo(archiveUUID, title, String.format(format, title), nature, CheckItem.CONTENT_DATA_INTEGRITY.getCode()));
                    }
                }
            }

            // 文件类型为 pdf、ofd 类型
            if (file.getName().contains(".pdf") || file.getName().toLowerCase().contains(".ofd")) {
                // Declared outside the try so that finally can close the document whatever path
                // leaves the block.
                PDDocument pdf = null;
                BufferedImage image = null;
                // Collects the 1-based numbers of failing pages so that one entry per file can
                // list them.
                HashSet<Integer> failedPages = new HashSet<>();
                try {
                    if (file.getName().toLowerCase().contains(".ofd")) {
                        String ofd2PdfPath = tempFileMapping.get(file.getPath());
                        if (StringUtils.isBlank(ofd2PdfPath)) {
                            // This continue still runs the finally block; pdf is null at that
                            // point, so nothing is closed.
                            continue;
                        }
                        pdf = PDDocument.load(new File(ofd2PdfPath));
                    } else {
                        pdf = PDDocument.load(file);
                    }
                    PDFRenderer pdfRenderer = new PDFRenderer(pdf);
                    // The rendered page count drives the loop; each index is rendered separately,
                    // so memory holds one page image at a time.
                    int pageNum = pdf.getNumberOfPages();
                    for (int i = 0; i < pageNum; i++) {
                        // Pages are rendered at 72 DPI, one pixel per point, so an A4 page of
                        // 595 x 842 pt becomes 595 x 842 px and each pixel spans about 0.35 mm.
                        image = pdfRenderer.renderImageWithDPI(i, 72, ImageType.RGB);
                        if (image != null) {
                            SideBlank sideBlank = ImageUtils.sideBlankCheck(image);
                            PageSize pageSize;
                            if (file.getName().toLowerCase().contains(".ofd")) {
                                // Each page i is converted to millimetres with its own size
                                // (getPdfSize counts from 1), and the file is reopened for each
                                // page.
                                pageSize = PdfUtils.getPdfSize(new File(tempFileMapping.get(file.getPath())), i + 1);
                            } else {
                                // PDF pages are measured from the same file that was rendered.
                                pageSize = PdfUtils.getPdfSize(file, i + 1);
                            }
                            if (sideBlank != null && pageSize != null) {
                                // Same scaling as the image branch, applied per page. Example at
                                // 72 DPI: a width of 210 rendered as 595 px with a 57 px left
                                // margin gives 210 × 57 / 595 ≈ 20.1, stored as 20.
                                int leftWidthMM = (int) (pageSize.getWidth() * ((double) sideBlank.getLeftWidth() / sideBlank.getWidth()));
                                int rightWidthMM = (int) (pageSize.getWidth() * ((double) sideBlank.getRightWidth() / sideBlank.getWidth()));
                                int upHeightMM = (int) (pageSize.getHeight() * ((double) sideBlank.getUpHeight() / sideBlank.getHeight()));
                                int downHeightMM = (int) (pageSize.getHeight() * ((double) sideBlank.getDownHeight() / sideBlank.getHeight()));
                                sideBlank.setLeftWidthMM(leftWidthMM);
                                sideBlank.setRightWidthMM(rightWidthMM);
                                sideBlank.setUpHeightMM(upHeightMM);
                                sideBlank.setDownHeightMM(downHeightMM);
                                CheckProperty leftWidthCheckProperty = new CheckProperty(sideBlankCheckEdgeWidth, sideBlank.getLeftWidthMM());
                                CheckProperty rightWidthCheckProperty = new CheckProperty(sideBlankCheckEdgeWidth, sideBlank.getRightWidthMM());
                                CheckProperty upHeightCheckProperty = new CheckProperty(sideBlankCheckEdgeHeight, sideBlank.getUpHeightMM());
                                CheckProperty downHeightCheckProperty = new CheckProperty(sideBlankCheckEdgeHeight, sideBlank.getDownHeightMM());
                                List<CheckProperty> checkPropertyList = new ArrayList<>(
                                        Arrays.asList(leftWidthCheckProperty, rightWidthCheckProperty, upHeightCheckProperty, downHeightCheckProperty)
                                );
                                boolean checkResult = CommonUtils.logicalExpressionCheck(checkPropertyList, 5.0);
                                if (!checkResult) {
                                    // i counts from 0, while the page numbers shown in messages
                                    // count from 1.
                                    failedPages.add(i + 1);
                                }
                            }
                        }
                    }
                    // One entry per file lists every failing page.
                    if (!CollectionUtils.isEmpty(failedPages)) {
                        String format = String.format("[%s]\u6587\u4ef6\u7b2c%s\u9875\u7559\u767d\u68c0\u6d4b\u672a\u901a\u8fc7\uff0c\u8bf7\u6838\u5bf9", file.getName(), setToString(failedPages));
                        resultList.add(new CheckFailInfo(archiveUUID, title, String.format(format, title), nature, CheckItem.CONTENT_DATA_INTEGRITY.getCode()));
                    }
                } catch (Exception e) {
                    // Any error for this file, even on a later page, is logged at info level and
                    // the file is skipped. Pages already collected in failedPages are dropped with
                    // it, since the entry is only added after the loop.
                    logger.info("pdf\u6587\u4ef6{}\u7559\u767d\u68c0\u6d4b\u5f02\u5e38,{}", file.getName(), e.getMessage());
                    continue;
                } finally {
                    // Closes the document on every exit from the try, including continue and
                    // exceptions; a failure to close is ignored.
                    if (pdf != null) {
                        try {
                            pdf.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * 页面大小检测
     */
    private List<CheckFailInfo> pageSizeCheck(FileHolder fileHolder, String checkFormat,
                                              String archiveUUID, String title, Nature nature, String pageSizeCheckWidth, String pageSizeCheckHeight, Map<String, String> tempFileMapping) {

        List<File> fileList = filterToCheckFileList(fileHolder, checkFormat);
        List<CheckFailInfo> resultList = new ArrayList<>();
        for (File file : fileList) {
            // 文件类型为 tif、jpg 格式
            if (file.getName().contains(".tif") || file.getName().contains(".TIF") || file.getName().contains(".jpg")) {
                // ImageUtils.getImageSize may return null, in which case the file adds no entry.
                PageSize pageSize = ImageUtils.getImageSize(file);
                if (pageSize != null) {
                    // The measured size is truncated to an int before comparison, so 210.9 is
                    // checked as 210.
                    CheckProperty widthCheckProperty = new CheckProperty(pageSizeCheckWidth, (int) pageSize.getWidth());
                    CheckProperty heightCheckProperty = new CheckProperty(pageSizeCheckHeight, (int) pageSize.getHeight());
                    List<CheckProperty> checkPropertyList = new ArrayList<>(
                            Arrays.asList(widthCheckProperty, heightCheckProperty)
                    );
                    boolean checkResult = CommonUtils.logicalExpressionCheck(checkPropertyList, 5.0);
                    if (!checkResult) {
                        // The message shows the untruncated size rounded to one decimal: 210.94
                        // becomes Math.round(2109.4) / 10.0 = 210.9.
                        String format = String.format("[%s]\u6587\u4ef6\u9875\u9762\u5927\u5c0f\u4e3a[%s]\uff0c\u68c0\u6d4b\u672a\u901a\u8fc7\uff0c\u8bf7\u6838\u5bf9", file.getName(), String.format("%s * %s", (Math.round(pageSize.getWidth() * 10.0) / 10.0), (Math.round(pageSize.getHeight() * 10.0) / 10.0)));
                        resultList.add(new CheckFailInfo(archiveUUID, title, String.format(format, title), nature, CheckItem.CONTENT_DATA_INTEGRITY.getCode()));
                    }
                }

            }
            //文件类型为 pdf、ofd 格式
            if (file.getName().contains(".pdf") || file.getName().toLowerCase().contains(".ofd")) {
                // For OFD inputs the converted PDF is measured, but the messages below still use
                // the original file name.
                File pdfFile = file;
                if (file.getName().toLowerCase().contains(".ofd")) {
                    String ofd2PdfPath = tempFileMapping.get(file.getPath());
                    if (StringUtils.isBlank(ofd2PdfPath)) {
                        continue;
                    }
                    pdfFile = new File(ofd2PdfPath);
                }
                // Every page is checked (getPdfSize counts from 1); each page that fails adds
                // its own entry.
                for (int page = 1; page <= PdfUtils.getPdfPageNum(pdfFile); page++) {
                    // The loop condition calls PdfUtils.getPdfPageNum again before each page. Each
                    // failing page adds its own entry, whose message shows that page's size.
                    PageSize pageSize = PdfUtils.getPdfSize(pdfFile, page);
                    CheckProperty widthCheckProperty = new CheckProperty(pageSizeCheckWidth, (int) pageSize.getWidth());
                    CheckProperty heightCheckProperty = new CheckProperty(pageSizeCheckHeight, (int) pageSize.getHeight());
                    List<CheckProperty> checkPropertyList = new ArrayList<>(
                            Arrays.asList(widthCheckProperty, heightCheckProperty)
                    );
                    // Same comparison and third argument as the image branch, applied per page.
                    boolean checkResult = CommonUtils.logicalExpressionCheck(checkPropertyList, 5.0);
                    if (!checkResult) {
                        String format = String.format("[%s]\u6587\u4ef6\u9875\u9762\u5927\u5c0f\u4e3a[%s]\uff0c\u68c0\u6d4b\u672a\u901a\u8fc7\uff0c\u8bf7\u6838\u5bf9", file.getName(), String.format("%s * %s", (Math.round(pageSize.getWidth() * 10.0) / 10.0), (Math.round(pageSize.getHeight() * 10.0) / 10.0)));
                        resultList.add(new CheckFailInfo(archiveUUID, title, String.format(format, title), nature, CheckItem.CONTENT_DATA_INTEGRITY.getCode()));
                    }
                }

            }

        }
        return resultList;
    }

    /**
     * 分辨率检测
     */
    private List<CheckFailInfo> resolutionRatioCheck(FileHolder fileHolder, String checkFormat, String archiveUUID, String title,
                                                     Nature nature, String resolutionRatioCheckWidth, String resolutionRatioCheckHeight, Map<String, String> tempFileMapping) {
        List<File> fileList = filterToCheckFileList(fileHolder, checkFormat);
        List<CheckFailInfo> resultList = new ArrayList<>();
        for (File file : fileList) {
            // 文件类型为 tif、jpg 格式
            if (file.getName().contains(".tif") || file.getName().contains(".TIF") || file.getName().contains(".jpg")) {
                BufferedImage image = null;
                try {
                    // A file that throws while being read is skipped without adding an entry.
                    image = ImageIO.read(file);
                } catch (Exception exception) {
                    continue;
                }
                // ImageIO.read returns null when no installed reader accepts the file; such files
                // are skipped.
                if (image == null) {
                    continue;
                }
                // Pixel dimensions are compared directly with the configured width and height,
                // without conversion.
                int iWidth = image.getWidth();
                int iHeight = image.getHeight();
                CheckProperty widthCheckProperty = new CheckProperty(resolutionRatioCheckWidth, iWidth);
                CheckProperty heightCheckProperty = new CheckProperty(resolutionRatioCheckHeight, iHeight);
                List<CheckProperty> checkPropertyList = new ArrayList<>(
                        Arrays.asList(widthCheckProperty, heightCheckProperty)
                );
                // The third argument here is 10.0, not the 5.0 that the size and margin checks
                // pass.
                boolean checkResult = CommonUtils.logicalExpressionCheck(checkPropertyList, 10.0);
                if (!checkResult) {
                    String format = String.format("[%s]\u6587\u4ef6\u5206\u8fa8\u7387\u4e3a[%s]\uff0c\u68c0\u6d4b\u672a\u901a\u8fc7\uff0c\u8bf7\u6838\u5bf9", file.getName(), String.format("%s * %s", iWidth, iHeight));
                    resultList.add(new CheckFailInfo(archiveUUID, title, String.format(format, title), nature, CheckItem.CONTENT_DATA_INTEGRITY.getCode()));
                }
            }
            //类型为 pdf、ofd 格式
            if (file.getName().contains(".pdf") || file.getName().toLowerCase().contains(".ofd")) {
                ResolutionRatio resolutionRatio;
                if (file.getName().toLowerCase().contains(".ofd")) {
                    String ofd2PdfPath = tempFileMapping.get(file.getPath());
                    if (StringUtils.isBlank(ofd2PdfPath)) {
                        continue;
                    }
                    // Only the first page is measured, so later pages of a PDF never affect this
                    // check.
                    resolutionRatio = PdfUtils.getPdfFirstPageResolutionRatio(new File(ofd2PdfPath));
                } else {
                    resolutionRatio = PdfUtils.getPdfFirstPageResolutionRatio(file);
                }
                // A null result, as returned by the PdfUtils call, adds no entry for the file.
                if (resolutionRatio != null) {
                    int iWidth = resolutionRatio.getWidth();
                    int iHeight = resolutionRatio.getHeight();
                    CheckProperty widthCheckProperty = new CheckProperty(resolutionRatioCheckWidth, iWidth);
                    CheckProperty heightCheckProperty = new CheckProperty(resolutionRatioCheckHeight, iHeight);
                    List<CheckProperty> checkPropertyList = new ArrayList<>(
                            Arrays.asList(widthCheckProperty, heightCheckProperty)
                    );
                    boolean checkResult = CommonUtils.logicalExpressionCheck(checkPropertyList, 10.0);
                    if (!checkResult) {
                        String format = String.format("[%s]\u6587\u4ef6\u5206\u8fa8\u7387\u4e3a[%s]\uff0c\u68c0\u6d4b\u672a\u901a\u8fc7\uff0c\u8bf7\u6838\u5bf9", file.getName(), String.format("%s * %s", iWidth, iHeight));
                        resultList.add(new CheckFailInfo(archiveUUID, title, String.format(format, title), nature, CheckItem.CONTENT_DATA_INTEGRITY.getCode()));
                    }
                }

            }
        }
        return resultList;
    }

    /**
     * 彩色检测
     */
    private List<CheckFailInfo> colorCheck(FileHolder fileHolder, String condition, String checkFormat,
                                           String archiveUUID, String title, Nature nature, Map<String, String> tempFileMapping) {
        List<File> fileList = filterToCheckFileList(fileHolder, checkFormat);
        List<CheckFailInfo> resultList = new ArrayList<>();
        for (File file : fileList) {
            //类型为 tif、jpg 格式
            if (file.getName().contains(".tif") || file.getName().contains(".TIF") || file.getName().contains(".jpg")) {
                BufferedImage image = null;
                try {
                    image = ImageIO.read(file);
                } catch (Exception exception) {
                    continue;
                }
                // The condition field marks "01" as colour required and "02" as black and white
                // required. The branches below fail "02" when checkResult is true and fail "01"
                // when it is false, so a true result means colour was detected; any other
                // condition code never fails.
                boolean checkResult = ImageUtils.colorCheck(image);
                if (checkResult && condition.equals("02")) {
                    String format = String.format("[%s]\u6587\u4ef6\u56fe\u7247\u68c0\u6d4b\u4e3a\u5f69\u8272\uff0c\u68c0\u6d4b\u672a\u901a\u8fc7\uff0c\u8bf7\u6838\u5bf9", file.getName());
                    resultList.add(new CheckFailInfo(archiveUUID, title, String.format(format, title), nature, CheckItem.CONTENT_DATA_INTEGRITY.getCode()));
                }
                if (!checkResult && condition.equals("01")) {
                    String format = String.format("[%s]\u6587\u4ef6\u56fe\u7247\u68c0\u6d4b\u4e3a\u9ed1\u767d\uff0c\u68c0\u6d4b\u672a\u901a\u8fc7\uff0c\u8bf7\u6838\u5bf9", file.getName());
                    resultList.add(new CheckFailInfo(archiveUUID, title, String.format(format, title), nature, CheckItem.CONTENT_DATA_INTEGRITY.getCode()));
                }
            }
            // 类型为 pdf、ofd 格式
            if (file.getName().endsWith(".pdf") || file.getName().toLowerCase().endsWith(".ofd")) {
                // These branches test endsWith, so unlike the other checks a name such as
                // "a.pdf.bak" is not examined here.
                BufferedImage image;
                if (file.getName().toLowerCase().endsWith(".ofd")) {
                    String ofd2PdfPath = tempFileMapping.get(file.getPath());
                    if (StringUtils.isBlank(ofd2PdfPath)) {
                        continue;
                    }
                    // Page index 0 is the first page; only that page is rendered and judged.
                    image = PdfUtils.loandingPdfSpecificalPageToBuffer(new File(ofd2PdfPath), 0);
                } else {
                    image = PdfUtils.loandingPdfSpecificalPageToBuffer(file, 0);
                }
                // 检测首页图像
                if (image != null) {
                    // PDF pages use pdfColorCheck rather than the image colorCheck, and its result
                    // is read the same way against the condition.
                    boolean checkResult = ImageUtils.pdfColorCheck(image);
                    if (checkResult && condition.equals("02")) {
                        String format = String.format("[%s]\u6587\u4ef6\u56fe\u7247\u68c0\u6d4b\u4e3a\u5f69\u8272\uff0c\u68c0\u6d4b\u672a\u901a\u8fc7\uff0c\u8bf7\u6838\u5bf9", file.getName());
                        resultList.add(new CheckFailInfo(archiveUUID, title, String.format(format, title), nature, CheckItem.CONTENT_DATA_INTEGRITY.getCode()));
                    }
                    if (!checkResult && condition.equals("01")) {
                        String format = String.format("[%s]\u6587\u4ef6\u56fe\u7247\u68c0\u6d4b\u4e3a\u9ed1\u767d\uff0c\u68c0\u6d4b\u672a\u901a\u8fc7\uff0c\u8bf7\u6838\u5bf9", file.getName());
                        resultList.add(new CheckFailInfo(archiveUUID, title, String.format(format, title), nature, CheckItem.CONTENT_DATA_INTEGRITY.getCode()));
                    }
                }
            }

        }
        return resultList;
    }

    /**
     * 文件dpi检测
     */
    private List<CheckFailInfo> dpiCheck(FileHolder fileHolder, String checkFormat, String archiveUUID, String title,
                                         Nature nature, String accuracy, String symbol, Map<String, String> tempFileMapping) {
        List<File> fileList = filterToCheckFileList(fileHolder, checkFormat);
        List<CheckFailInfo> resultList = new ArrayList<>();
        for (File file : fileList) {
            // Here ".ofd" is matched case-sensitively. Such a file is skipped when it has no
            // converted PDF, which also guards the map lookup in calculateDpi.
            if (file.getName().contains(".ofd")) {
                String ofd2PdfPath = tempFileMapping.get(file.getPath());
                if (StrUtil.isEmpty(ofd2PdfPath)) {
                    continue;
                }
            }
            // Files of any other type reach this point with dpi 0 and are still compared.
            int dpi = calculateDpi(file, tempFileMapping);
            // symbol and accuracy come from the rule. A failing message reports the measured dpi
            // next to the required value.
            if (!CommonUtils.logicalCheck(symbol, accuracy, dpi, 5.0)) {
                String format = String.format("[%s]\u7684\u6253\u5370\u7cbe\u5ea6\uff08%d dpi\uff09\u4e0d\u7b26\u5408[%s dpi]\u7684\u68c0\u6d4b\u8981\u6c42\uff0c\u9700\u8981\u8c03\u6574\u3002", file.getName(), dpi, accuracy);
                resultList.add(new CheckFailInfo(archiveUUID, title, String.format(format, title), nature, CheckItem.CONTENT_DATA_INTEGRITY.getCode()));
            }
        }
        return resultList;
    }

    /**
     * Returns 0 when the type is not recognised or the DPI cannot be read. The image and PDF tests
     * are separate, so if a name matches both, the PDF result wins.
     */
    private int calculateDpi(File file, Map<String, String> tempFileMapping) {
        int dpi = 0;
        if (file.getName().contains(".tif") || file.getName().contains(".tiff") || file.getName().contains(".TIF") ||
                file.getName().contains(".jpg") || file.getName().contains(".png")) {
            try {
                // Commons Imaging reads the image header, and only its vertical (physical height)
                // DPI is used.
                ImageInfo imageInfo = Imaging.getImageInfo(file);
                dpi = imageInfo.getPhysicalHeightDpi();
            } catch (Exception e) {
                // The error is logged and dpi stays 0.
                logger.error("\u56fe\u50cf\u6587\u4ef6[{}]\u83b7\u53d6dpi\u5f02\u5e38", file.getName(), e);
            }
        }
        // 文件为pdf、ofd
        if (file.getName().contains(".pdf") || file.getName().contains(".ofd")) {
            if (file.getName().contains(".ofd")) {
                // The lookup succeeds because dpiCheck already skipped OFD files without a
                // mapping.
                file = new File(tempFileMapping.get(file.getPath()));
            }
            dpi = pDDocumentDpi(file);
        }
        return dpi;
    }

    /**
     * PDDocument图像对象计算dpi
     */
    private int pDDocumentDpi(File file) {
        // Pages are scanned in order and the first image XObject found decides the result, even if
        // its DPI reads as 0; images nested inside form XObjects are not reached. A document
        // without image XObjects, or one that fails to load, yields 0. The try-with-resources
        // closes the document on every path.
        try (PDDocument document = PDDocument.load(file)) {
            for (PDPage page : document.getPages()) {
                for (COSName xObjectName : page.getResources().getXObjectNames()) {
                    PDXObject xObject = page.getResources().getXObject(xObjectName);
                    // 如果XObject是PDImageXObject类型，则进行图像处理
                    if (xObject instanceof PDImageXObject) {
                        PDImageXObject pdImageXObject = (PDImageXObject) xObject;
                        return getPDImageXObjectDpi(pdImageXObject);
                    }
                }
            }
        } catch (Exception e) {
            logger.info("\u83b7\u53d6pdf\u56fe\u50cf\u5bf9\u8c61dpi\u5931\u8d25", e);
        }
        return 0;
    }

    /**
     * 获取pdf内部元素图片资源dpi
     */
    private int getPDImageXObjectDpi(PDImageXObject pdImageXObject) {
        // Reads the image stream back through ImageIO to get its standard metadata. A JPEG (DCT)
        // image is read still encoded, so its JFIF density is there. Returns 0 when no reader
        // recognises the stream or when the metadata has no pixel size.
        try (InputStream inputStream = pdImageXObject.createInputStream(Collections.singletonList(COSName.DCT_DECODE.getName()))) {
            // 读取图像数据流
            try (ImageInputStream imageInputStream = ImageIO.createImageInputStream(inputStream)) {
                // 获取图像的元数据
                Iterator<ImageReader> readers = ImageIO.getImageReaders(imageInputStream);
                // Only the first reader that recognises the stream is tried.
                if (readers.hasNext()) {
                    ImageReader reader = readers.next();
                    reader.setInput(imageInputStream);
                    IIOMetadata metadata = reader.getImageMetadata(0);
                    // The standard "javax_imageio_1.0" tree is format-neutral, so the same lookup
                    // serves any image type a reader accepts.
                    IIOMetadataNode rootNode = (IIOMetadataNode) metadata.getAsTree("javax_imageio_1.0");
                    // 由水平像素尺寸（mm）换算DPI
                    int dpiX = 0;
                    // HorizontalPixelSize holds millimetres per pixel in its value attribute; only
                    // the first such node and its first attribute are read.
                    NodeList pixelSizeNodes = rootNode.getElementsByTagName("HorizontalPixelSize");
                    if (pixelSizeNodes.getLength() > 0) {
                        Node pixelSizeNode = pixelSizeNodes.item(0);
                        NamedNodeMap namedNodeMap = pixelSizeNode.getAttributes();
                        Node pixelSizeAttr = namedNodeMap.item(0);
                        // DPI is 25.4 mm per inch divided by mm per pixel. Example: 0.0846667
                        // gives 25.4 / 0.0846667 ≈ 300.
                        dpiX = Math.round(25.4f / Float.parseFloat(pixelSizeAttr.getNodeValue()));
                    }
                    // Stays 0 when the metadata has no HorizontalPixelSize node.
                    return dpiX;
                }
            }
        } catch (Exception e) {
            logger.error("\u89e3\u6790\u56fe\u50cfdpi\u5931\u8d25", e);
        }
        return 0;
    }

    /**
     * 解析element
     */
    private CheckRule parseElement(Element element) {
        // 解析property节点
        Map<String, ContentDataIntegrityCheckProperty> map = new HashMap<>();
        // Only direct children are visited. Each property's checkType attribute becomes the map
        // key, so a later property with the same checkType replaces an earlier one.
        for (Element e : element.elements()) {
            if (NODE_TAG_PROPERTY.equals(e.getName())) {
                map.put(e.attributeValue("checkType"), new ContentDataIntegrityCheckProperty(e));
            }
        }
        // The nature code sits on the rule element itself; the resolved Nature is copied into
        // every failure entry and into the result.
        String natureCode = element.attributeValue("nature");
        Nature nature = Nature.getByCode(natureCode);
        CheckRule checkRule = new CheckRule();
        checkRule.setCheckRuleMap(map);
        checkRule.setNature(nature);
        return checkRule;
    }

    /**
     * 转化字符串
     */
    private String setToString(Set<Integer> set) {
        // Null or empty sets give an empty string.
        if (CollectionUtils.isEmpty(set)) {
            return "";
        }
        // Numbers are joined in the set's iteration order, with commas and no spaces: {3, 7} gives
        // "3,7".
        return set.stream().mapToInt(Integer::intValue).mapToObj(String::valueOf).collect(Collectors.joining(","));
    }

    /**
     * 过滤要进行检测的文件
     */
    private List<File> filterToCheckFileList(FileHolder fileHolder, String checkFormat) {
        // 需要检测的文件格式
        if (StrUtil.isEmpty(checkFormat)) {
            // A null or empty format list means the check selects no files.
            return new ArrayList<>();
        }
        // 待归档文件不存在
        if (fileHolder == null || fileHolder.getFile() == null || ArrayUtil.isEmpty(fileHolder.getFile().listFiles())) {
            // Also returns an empty list when the holder's file has no entries, or when listFiles
            // returns null because it is not a directory.
            return new ArrayList<>();
        }
        // 分割待检测文件的格式
        String[] checkFormatArray = checkFormat.split(",");
        // The list is split on commas without trimming, so a space after a comma becomes part of
        // the format text that names must contain.
        List<String> checkFormatList = new ArrayList<>(Arrays.asList(checkFormatArray));
        // 待检测的文件列表
        List<File> fileList = FileUtil.loopFiles(fileHolder.getFile());
        // 删除无需检测的格式文件
        Iterator<File> iterator = fileList.iterator();
        // FileUtil.loopFiles descends into subdirectories, so nested files are filtered too.
        while (iterator.hasNext()) {
            File file = iterator.next();
            boolean deleteFlag = true;
            for (String format : checkFormatList) {
                // Case-sensitive substring test on the name: "pdf" keeps "report.pdf" and also
                // "pdfguide.txt", but misses "REPORT.PDF". The loop keeps scanning after a match,
                // which does not change the outcome.
                if (file.getName().contains(format)) {
                    deleteFlag = false;
                }
            }
            if (deleteFlag) {
                // Removal goes through the iterator so that the list can be changed while it is
                // walked.
                iterator.remove();
            }
        }
        return fileList;
    }


    /**
     * 内容数据完整性
     */
    @Data
    private static class ContentDataIntegrityCheckProperty {

        /**
         * The key under which parseElement stores this property and by which check looks it up.
         */
        @Getter
        private String checkType;

        @Getter
        private String checkName;

        /**
         * 是否检测
         */
        @Getter
        @Setter
        private String state;

        /**
         * 文件格式
         */
        @Getter
        @Setter
        private String checkFormat;

        /**
         * 色彩要求(01-彩色;02-黑白)
         */
        @Getter
        @Setter
        private String condition;

        /**
         * 左右边距
         */
        @Getter
        @Setter
        private String edgeWidth;

        /**
         * 上下边距
         */
        @Getter
        @Setter
        private String edgeHeight;

        /**
         * 检测参考值
         */
        @Getter
        @Setter
        private String width;

        /**
         * Paired with width: page size and resolution checks compare the measured height against
         * this value.
         */
        @Getter
        @Setter
        private String height;

        /**
         * 精度
         */
        @Getter
        @Setter
        private String accuracy;

        /**
         * 精度符号
         */
        @Getter
        @Setter
        private String symbol;


        /**
         * Copies each attribute of one property element as it is; dom4j returns null for a missing
         * attribute, so any of these fields may be null.
         */
        public ContentDataIntegrityCheckProperty(Element element) {
            this.checkType = element.attributeValue("checkType");
            this.checkName = element.attributeValue("checkName");
            this.state = element.attributeValue("state");
            this.checkFormat = element.attributeValue("checkFormat");
            this.condition = element.attributeValue("condition");
            this.edgeWidth = element.attributeValue("edgeWidth");
            this.edgeHeight = element.attributeValue("edgeHeight");
            this.width = element.attributeValue("width");
            this.height = element.attributeValue("height");
            this.accuracy = element.attributeValue("accuracy");
            this.symbol = element.attributeValue("symbol");
        }
    }

    /**
     * Holds what parseElement produced: the properties keyed by checkType and the nature applied
     * to every entry and to the result.
     */
    @Data
    private static class CheckRule {

        @Getter
        @Setter
        private Map<String, ContentDataIntegrityCheckProperty> checkRuleMap;

        @Getter
        @Setter
        private Nature nature;

    }
}
