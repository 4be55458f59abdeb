/*
 * Compares the contents of the first dbf, mdb and Excel files found anywhere under the parent of
 * the record's folder. Each file that is found is dumped to a temporary file (Excel rows through
 * an EasyExcel listener, dbf and mdb through their utilities), hashed with MD5 and then deleted.
 * Checksums are kept by file name, and each checksum that differs from the reference one becomes a
 * CUSTOM-nature failure. The comparison runs only when at least two of the three kinds are
 * present; otherwise the result passes with no entries.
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
import cn.rensatro.swap.sdk.validator.common.utils.DbfWriterAndReadUtil;
import cn.rensatro.swap.sdk.validator.common.utils.MDBUtil;
import cn.rensatro.swap.sdk.validator.common.utils.Md5Utils;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import lombok.Data;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

@CheckPlugin(name = "file_content_consistency")
@Data
public class FileContentConsistencyCheckPlugin extends Item implements ICheck {

    private static final Logger logger = LoggerFactory.getLogger(FileContentConsistencyCheckPlugin.class);

    /**
     * 总案目录中与原文电子件目录同级 dbf,excel,mdb 文件内容一致性检验
     *
     * @param archiveUUID       文件的UUID
     * @param fileHolder        文件对象
     */
    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID, FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {

        //检查项失败信息列表
        List<CheckFailInfo> checkFailInfos = new ArrayList<>();

        // fileMap holds at most one file per kind, under the keys dbf, mdb and excel; checkSumMap
        // maps each found file's name to the MD5 of its dump.
        Map<String, File> fileMap = new HashMap<>();
        Map<String, String> checkSumMap = new HashMap<>();

        // loopFiles walks the parent directory recursively, once for each kind; findFirst keeps
        // whichever match the walk returns first, and the suffix tests are case-sensitive.
        Optional<File> dbfFile = FileUtil.loopFiles(fileHolder.getFile().getParentFile()).stream().filter(f -> f.getName().endsWith(".dbf")).findFirst();
        if (dbfFile.isPresent()) {
            fileMap.put("dbf", dbfFile.get());
        }

        Optional<File> mdbFile = FileUtil.loopFiles(fileHolder.getFile().getParentFile()).stream().filter(f -> f.getName().endsWith(".mdb")).findFirst();
        if (mdbFile.isPresent()) {
            fileMap.put("mdb", mdbFile.get());
        }

        Optional<File> excelFile = FileUtil.loopFiles(fileHolder.getFile().getParentFile()).stream().filter(f -> f.getName().endsWith(".xlsx") || f.getName().endsWith(".xls")).findFirst();
        if (excelFile.isPresent()) {
            fileMap.put("excel", excelFile.get());
        }

        // A comparison needs at least two kinds; a lone file, or none, leaves the failure list
        // empty.
        if (fileMap.size() > 1) {

            if (fileMap.containsKey("excel")) {
                File excelWritePath = File.createTempFile(UUID.randomUUID().toString(), "excel");
                logger.info("excel file:{}", excelWritePath.getAbsolutePath());

                //先读取excel内容写入到临时文件，然后再计算md5
                EasyExcel.read(fileMap.get("excel"), new AnalysisEventListener() {

                    @Override
                    public void invoke(Object row, AnalysisContext analysisContext) {

                        StringBuilder sb = new StringBuilder();
                        Map<Integer, Object> data = (Map) row;
                        for (int i = 0; i < data.size(); i++) {
                            if (data.get(i) != null) {
                                // Cells are cast to String, and date-like values are normalized so
                                // that the same date written in different formats gives the same
                                // dump text.
                                sb.append(tryParseDate((String) data.get(i)));
                            }
                        }
                        String path = (String) analysisContext.getCustom();
                        FileUtil.appendString(sb.toString(), path, "GBK");
                    }

                    @Override
                    public void doAfterAllAnalysed(AnalysisContext analysisContext) {

                    }

                    // Any value that DateUtil.parse accepts is rewritten as yyyy-MM-dd; if parsing
                    // throws, the original text is kept.
                    public String tryParseDate(String value) {

                       try{
                           Date date = DateUtil.parse(value);
                           return DateUtil.format(date, "yyyy-MM-dd");
                       }catch (Exception e){
                           return value;
                       }
                    }

                }).customObject(excelWritePath.getAbsolutePath()).sheet().doReadSync();





                // The hash covers the dump, not the workbook bytes, so only cell text affects the
                // comparison; the dump is deleted right after hashing.
                checkSumMap.put(fileMap.get("excel").getName(), Md5Utils.getFileMD5String(excelWritePath));
                FileUtil.del(excelWritePath);
            }

            if (fileMap.containsKey("dbf")) {
                File dbfWritePath = File.createTempFile(UUID.randomUUID().toString(), "dbf");
                logger.info("dbf file:{}", dbfWritePath.getAbsolutePath());
                // readDbf writes the dbf content, decoded as GBK, to the temp path, which is then
                // hashed and deleted in the same way.
                DbfWriterAndReadUtil.readDbf(fileMap.get("dbf").getAbsolutePath(), "GBK", dbfWritePath.getAbsolutePath());
                checkSumMap.put(fileMap.get("dbf").getName(), Md5Utils.getFileMD5String(dbfWritePath));
                FileUtil.del(dbfWritePath);
            }

            if (fileMap.containsKey("mdb")) {
                File mdbWritePath = File.createTempFile(UUID.randomUUID().toString(), "mdb");
                logger.info("mdb file:{}", mdbWritePath.getAbsolutePath());
                MDBUtil.resolverMdb(fileMap.get("mdb").getAbsolutePath(), "", "", mdbWritePath.getAbsolutePath());
                checkSumMap.put(fileMap.get("mdb").getName(), Md5Utils.getFileMD5String(mdbWritePath));
                FileUtil.del(mdbWritePath);
            }


            // The break ends the outer loop after its first key, so only that key's checksum
            // serves as the reference. Each other file whose checksum differs adds one entry, and
            // the self-comparison never adds one. Which file becomes the reference follows HashMap
            // iteration order.
            for (String fileName : checkSumMap.keySet()) {
                for (String otherFileName : checkSumMap.keySet()) {

                   if (!checkSumMap.get(fileName).equals(checkSumMap.get(otherFileName))) {
                       String errMsg = "%s 与 %s 内容不一致";
                       // The message reads like a.dbf 与 b.xls 内容不一致, with the reference file named
                       // first.
                       CheckFailInfo checkFailInfo = new CheckFailInfo(archiveUUID, fileHolder.getTitle(), String.format(errMsg, fileName, otherFileName), Nature.CUSTOM, "file_content_consistency");
                       checkFailInfos.add(checkFailInfo);
                   }

                }
                break;
            }

        }

        //单个全宗单个检验项最终结果
        ItemCheckResult result = new ItemCheckResult();
        result.setFileHolder(fileHolder);
        result.setStartTime(System.currentTimeMillis());
        result.setItemCode("file_content_consistency");
        //获取标题
        String title = fileHolder.getTitle();
        result.setTitle(title);
        result.setArchivalId(archiveUUID);
        result.setNature(Nature.CUSTOM);
        result.setInfos(checkFailInfos);
        // Passes exactly when no mismatch entry was added.
        result.setPass(CollectionUtils.isEmpty(checkFailInfos));
        return result;
    }
}
