/*
 * Checks an archive package folder for damaged files and returns one failure entry for each
 * problem found. validatorProcess lists the folder, then checkFileBadStart walks it recursively,
 * and verifyWithCurrentFile looks up a handler by file suffix through ValidatorPolicySelection and
 * asks it whether the file passes. All entries go into one shared list, in walk order, with the
 * package's archive id and title.
 */
package cn.rensatro.swap.sdk.validator.common.strategy.impl.contentsintact;

import cn.rensatro.swap.sdk.validator.common.check.constant.CheckItem;
import cn.rensatro.swap.sdk.validator.common.dto.Nature;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckFailInfo;
import cn.rensatro.swap.sdk.validator.common.strategy.ValidatorConstant;
import cn.rensatro.swap.sdk.validator.common.strategy.ValidatorProcessFactory;
import cn.rensatro.swap.sdk.validator.common.strategy.config.ValidatorPolicySelection;
import cn.rensatro.swap.sdk.validator.common.strategy.impl.contentsintact.obj.IntegrityTemplateDto;
import cn.rensatro.swap.sdk.validator.common.strategy.vrannotation.ValidatorAnnotation;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ObjectUtils;

/**
 * @Description 文件损坏校验实现类
 **/
@ValidatorAnnotation(type = ValidatorConstant.ContentDataIntegrityValidity.CONTENT_DATA_INTEGRITY_VALIDITY,source = ValidatorConstant.ContentDataIntegrityValidity.FILE_ERROR_TYPE)
@Data
public class FileBadCheckValidatorImpl implements ValidatorProcessFactory<List<CheckFailInfo>, IntegrityTemplateDto> {

    private Logger logger = LoggerFactory.getLogger("validator_log");


    private static final String FILETYPE_TAG = "fileType";

    /**
     * Taken when the instance is built, which during the first registry scan happens before the
     * map is published; lookups only run later, in verifyWithCurrentFile.
     */
    private ValidatorPolicySelection validatorPolicySelection = ValidatorPolicySelection.getInstance();


    @Override
    public List<CheckFailInfo> validatorProcess(IntegrityTemplateDto data) {
        // Stays empty when every checked file passes or no file has a registered handler.
        List<CheckFailInfo> checkFailInfoList = new LinkedList<>();
        String filePackagePath = data.getPath();
        File filePackage = new File(filePackagePath);
        File[] files = filePackage.listFiles();
        // A path that is missing, not a folder or unreadable is reported as one failure.
        if (files == null) {
            String msg = String.format("当前目录：%s 不存在或无法读取", filePackagePath);
            checkFailInfoList.add(new CheckFailInfo(data.getArchiveUUID(),data.getTitle(),msg, Nature.COMPLETE, CheckItem.CONTENT_DATA_INTEGRITY.getCode()));
            return checkFailInfoList;
        }
        //校验包下所有文件是否损坏
        for (File file : files) {
            // Top-level entries go through checkFileBadStart, which handles both folders and plain
            // files.
            checkFileBadStart(file,checkFailInfoList,data.getArchiveUUID(),data.getTitle());
        }
        return checkFailInfoList;
    }

    /**
     * 校验前置方法，根据传输的file进行处理
     */
    public void checkFileBadStart(File file ,List<CheckFailInfo> checkFailInfoList,String archivalId,String title) {
            // Depth-first: plain children are verified at once and subfolders recurse, with no
            // depth limit of its own.
            if (file.isDirectory()) {
                //递归检索
                File[] files = file.listFiles();
                // An unreadable subfolder is reported as one failure.
                if (files == null) {
                    String msg = String.format("当前目录：%s 不存在或无法读取", file.getPath());
                    checkFailInfoList.add(new CheckFailInfo(archivalId,title,msg, Nature.COMPLETE, CheckItem.CONTENT_DATA_INTEGRITY.getCode()));
                    return;
                }
                for (File childrenFile : files) {
                    //如果不是文件夹,执行文件校验
                    if(!childrenFile.isDirectory()){
                        verifyWithCurrentFile(childrenFile,checkFailInfoList,archivalId,title);
                        continue;
                    }
                    checkFileBadStart(childrenFile,checkFailInfoList,archivalId,title);
                }
            } else {
                verifyWithCurrentFile(file, checkFailInfoList,archivalId,title);
            }
    }
    /**
     * 校验前置方法，对当前附件进行错误扫描
     */
    public void verifyWithCurrentFile(File file ,List<CheckFailInfo> checkFailInfoList,String archivalId,String title) {
        //以下进行文件损坏验证
        String fileName = file.getName();
        // With no dot, lastIndexOf gives -1 and the whole name becomes the suffix, so README stays
        // README, while scan.tar.pdf yields pdf.
        int suffixIndex = fileName.lastIndexOf(".");
        //文件后缀名称
        String suffixName = fileName.substring(suffixIndex + 1);
        // The source is the suffix, so a handler answers only for suffixes registered under
        // SUFFIX_CHECK_FILE_OBJ.
        ValidatorProcessFactory validatorProcessFactory = validatorPolicySelection.businessHandlerChooser(ValidatorConstant.SuffixCheckFileObj.SUFFIX_CHECK_FILE_OBJ, suffixName);
        // isEmpty is true here only for null, so files with unregistered suffixes are skipped
        // without any entry.
        if(!ObjectUtils.isEmpty(validatorProcessFactory)) {
            logger.info(String.format("当前扫描文件夹:%s,附件：%s,规则pdf,image",file.getPath(),fileName));
            // The suffix handler receives the path string and must return a Boolean.
            Boolean isPass = (Boolean) validatorProcessFactory.validatorProcess(file.getPath());
            // Only an explicit false adds a failure, and the message names the file, not its
            // folder.
            if(isPass.equals(Boolean.FALSE)){
                String msg = String.format("当前附件：%s 损坏,准备构建异常信息体！", fileName);
                logger.info(msg);
                checkFailInfoList.add(new CheckFailInfo(archivalId,title,msg, Nature.COMPLETE, CheckItem.CONTENT_DATA_INTEGRITY.getCode()));
            }
        }

    }
}
