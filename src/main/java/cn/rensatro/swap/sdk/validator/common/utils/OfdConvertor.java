/*
 * Converts OFD documents into PDF files in a newly made temporary directory and returns a map from
 * each source path to its PDF path. Both tempOfd overloads collect files, one by walking a
 * holder's file tree and one from a single file, then share convertOfdFiles, which calls convert
 * for each matching name. Only conversions that succeed enter the map, so a source path with no
 * entry was either not OFD or failed to convert.
 */
package cn.rensatro.swap.sdk.validator.common.utils;

import cn.rensatro.swap.sdk.validator.common.bo.FileHolder;
import cn.hutool.core.io.FileUtil;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ofdrw.converter.export.OFDExporter;
import org.ofdrw.converter.export.PDFExporterIText;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OfdConvertor {
    private static final Logger logger = LoggerFactory.getLogger(OfdConvertor.class);
    private static final String NODE_TAG_PROPERTY = "property";

    /**
     * 特殊格式
     */
    public static final String SPECIAL_FORMAT = "ofd";

    public static Map<String, String> tempOfd(FileHolder fileHolder) {
        Map<String, String> temMapping = new HashMap<>();
        String tempOutDirPath = ContentTransfer.mkTransferTempDir();
        // Material folders are walked too, so the files are the ones the checks pick with
        // FileUtil.loopFiles.
        List<File> fileList = FileUtil.loopFiles(fileHolder.getFile());
        return convertOfdFiles(temMapping, tempOutDirPath, fileList);

    }

    public static Map<String, String> tempOfd(File fileSource) {

        Map<String, String> temMapping = new HashMap<>();
        String tempOutDirPath = ContentTransfer.mkTransferTempDir();
        List<File> fileList = Collections.singletonList(fileSource);
        return convertOfdFiles(temMapping, tempOutDirPath, fileList);
    }

    private static Map<String, String> convertOfdFiles(Map<String, String> temMapping, String tempOutDirPath, List<File> fileList) {
        for (File file : fileList) {
            // Matches ".ofd" anywhere in the name, ignoring case, not only the extension, so the
            // name always has a dot to cut at.
            if (file.getName().toLowerCase().contains(".ofd")) {
                // The count keeps same-named files from different folders apart.
                String tempOutPath = tempOutDirPath + File.separator + temMapping.size() + "_" + file.getName().substring(0, file.getName().lastIndexOf(".")) + ".pdf";
                // Names are cut at the last dot, so "report.ofd.bak" as the first success becomes
                // "0_report.ofd.pdf". The number is the map size, which grows only after a
                // conversion succeeds.
                if (convert(file.getPath(), tempOutPath)) {
                    temMapping.put(file.getPath(), tempOutPath);
                }
            }

        }
        return temMapping;
    }

    public static Boolean convert(final String ofdFileName, final String pdfFileName) {
        final Path src = Paths.get(ofdFileName);
        final Path dst = Paths.get(pdfFileName);
        // try-with-resources closes the exporter whether export succeeds or throws. Any exception
        // is logged and returned as false rather than passed on.
        try (OFDExporter export = new PDFExporterIText(src, dst)) {
            export.export();

        } catch (Exception e) {
            logger.error("ofd格式文件转pdf失败！！", e);
            return false;
        }
        return true;
    }
}
