/*
 * Readability check for PDFs in an archive folder: every file under the folder, subfolders
 * included, that has a pdf suffix is opened with PDFBox. A file whose first page has no ExtGState
 * resources, or that cannot be loaded, is recorded as an availability failure. The title comes
 * from the archive's metadata XML via CheckUtil. All failures go into one list shared by the
 * recursive walk and are attached to a single result.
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
import cn.rensatro.swap.sdk.validator.common.template.Property;
import cn.rensatro.swap.sdk.validator.common.utils.CheckUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import lombok.Data;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PDF 内容数据可读性检测
 */
@CheckPlugin(name = "contentDataReadability")
@Data
public class ContentDataReadabilityPlugin extends Item implements ICheck {
    private static Logger logger = LoggerFactory.getLogger(ContentDataReadabilityPlugin.class);
    /**
     * Used as the result's item code, while each failure carries the code from CheckItem.
     */
    private static final String CURRENT_PLUGIN_CHECK_CODE = "contentDataReadability";

    private static final String PDF_SUFFIX = "pdf";

    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID, FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {

        ItemCheckResult result = new ItemCheckResult();
        List<CheckFailInfo> checkFailInfoList = new LinkedList<>();
        result.setFileHolder(fileHolder);
        result.setStartTime(System.currentTimeMillis());
        result.setItemCode(CURRENT_PLUGIN_CHECK_CODE);
        File file = fileHolder.getFile();
        // The archive file is expected to be a directory, and its direct children start the walk.
        File[] files = file.listFiles();
        File metadataFile = fileHolder.getMetadataXmlFile();//拿到元数据文件
        Map<String, Property> metadataAttribute = new HashMap<>();
        try {
            // If reading the metadata fails, the map stays empty and the title is derived from
            // that empty map.
            metadataAttribute = CheckUtil.getCheckProperties(metadataFile);
        } catch (Exception e) {
            logger.error("获取元数据信息失败", e);
        }
        String title = CheckUtil.getTitle(metadataAttribute);

        //检查档号文件下的pdf文件是否是单层文件
        checkFilePdfIsMonalayer(files, archiveUUID, title, checkFailInfoList);

        result.setTitle(title);
        result.setArchivalId(archiveUUID);
        result.setInfos(checkFailInfoList);
        result.setNature(Nature.AVAILABLE);
        result.setEndTime(System.currentTimeMillis());
        return result;

    }

    /**
     * Walks subdirectories recursively and appends every single-layer or unreadable PDF to the
     * shared list.
     */
    private void checkFilePdfIsMonalayer(File[] files, String archiveUUID, String title, List<CheckFailInfo> checkFailInfoList) {
        for (File childFile : files) {
            // 判断是不是文件夹
            if (childFile.isDirectory()) {
                // 套娃
                checkFilePdfIsMonalayer(childFile.listFiles(), archiveUUID, title, checkFailInfoList);
            } else {

                String fileName = childFile.getName();
                // The suffix is everything after the last dot and is compared ignoring case, so
                // "a.b.pdf" and "x.PDF" are both checked.
                int fileSuffixIndex = fileName.lastIndexOf(".");
                // A name without a dot gives index -1, so the whole name becomes the suffix; a
                // file named "pdf" is therefore treated as a PDF.
                String suffixName = fileName.substring(fileSuffixIndex + 1);

                // 是pdf文件且是单层文件或无法读取（null），则记录检测失败
                Boolean isMonolayer = suffixName.equalsIgnoreCase(PDF_SUFFIX) ? checkPdfIsMonolayer(childFile) : Boolean.FALSE;
                // Non-PDF files yield FALSE and are skipped. Both true and null record a failure,
                // and null selects the unreadable-file message.
                if (!Boolean.FALSE.equals(isMonolayer)) {
                    String errorMsg = String.format(isMonolayer == null ? "数据包内:[%s],该文件无法读取,检测未通过" : "数据包内:[%s],该文件是单层,检测未通过", fileName);
                    CheckFailInfo checkFailInfo = new CheckFailInfo(archiveUUID, title, errorMsg, Nature.AVAILABLE, CheckItem.DATA_CONTENT_READABILITY_DETECTION.getCode());
                    checkFailInfoList.add(checkFailInfo);
                }
            }
        }
    }

    //判断pdfbox读取到的数据是否是单层，只看首页是否带有ExtGState
    private static Boolean checkPdfIsMonolayer(File file) {
        // Only page 0 is examined. Returns true only when that page
        // has no ExtGState. An empty document or a first page with ExtGState give false, and an
        // IOException (the file cannot be read) gives null.
        try {
            PDDocument document = PDDocument.load(file);
            // A document with zero pages falls through to false, so it is not reported.
            int pageCount = document.getNumberOfPages();
            if (pageCount > 0) {
                PDPage page = document.getPage(0);
                Iterable<COSName> extGStateNames = page.getResources().getExtGStateNames();
                // A single ExtGState name on the first page is enough to treat the file as not
                // single-layer.
                boolean isHaveExtGState = extGStateNames.iterator().hasNext();
                if (!isHaveExtGState) {
                    document.close();
                    return true;
                }
            }
            document.close();
        } catch (IOException e) {
            // Only IOException maps to null; other exceptions propagate out of check.
            logger.error("pdf识别单双层失败", e);
            return null;
        }
        return false;
    }
}
