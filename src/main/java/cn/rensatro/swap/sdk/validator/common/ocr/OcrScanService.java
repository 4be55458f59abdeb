/*
 * Contract that turns a file into a page-continuity result through page-number recognition.
 */
package cn.rensatro.swap.sdk.validator.common.ocr;

import cn.rensatro.swap.sdk.validator.common.utils.PageContinuityResult;

import java.io.File;

public interface OcrScanService {

    /**
     * 获取文件的连续性/跨页描述
     */
    PageContinuityResult getOcrResult(File file);
}
