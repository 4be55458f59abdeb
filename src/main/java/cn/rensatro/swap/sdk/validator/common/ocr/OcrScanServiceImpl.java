/*
 * Sends a file to an HTTP page-number recognition endpoint and turns the reply into a
 * page-continuity result. getOcrResult picks the endpoint, calls fileUpload to post the file as
 * multipart form data, flattens the text reply with convert into a list of tokens, and hands that
 * list to PageContinuityUtils.process. All requests from one instance share the RestTemplate it
 * holds.
 */
package cn.rensatro.swap.sdk.validator.common.ocr;

import cn.rensatro.swap.sdk.validator.common.config.ValidatorClientConfiguration;
import cn.rensatro.swap.sdk.validator.common.utils.PageContinuityResult;
import cn.rensatro.swap.sdk.validator.common.utils.PageContinuityUtils;
import cn.hutool.core.util.StrUtil;

import com.google.common.base.Splitter;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class OcrScanServiceImpl implements OcrScanService {

    private static Logger logger = LoggerFactory.getLogger(OcrScanServiceImpl.class);

    RestTemplate restTemplate = new RestTemplate();

    ValidatorClientConfiguration validatorClientConfiguration = new ValidatorClientConfiguration();

    @Override
    public PageContinuityResult getOcrResult(File file) {
        // A null file short-circuits to null instead of a result, so callers must handle both.
        if (file == null) {
            return null;
        }

        String result = null;
        try {
            // 解析文件页码
            String ocrUrl = "http://ocr.example:17988/wordPage";

            // A non-blank static ocrUrl on ValidatorClientConfiguration replaces the built-in
            // endpoint; a null or blank value keeps the default.
            if (StrUtil.isNotBlank(ValidatorClientConfiguration.ocrUrl)) {
                ocrUrl = ValidatorClientConfiguration.ocrUrl;
            }

            result = fileUpload(ocrUrl, file);
        } catch (Exception ex) {
            // A failed recognition is rethrown rather than read as a file without page numbers.
            logger.error(ex.getMessage(), ex);
            throw new IllegalStateException("页码识别失败:" + file.getName(), ex);
        }
        List<String> resultList = convert(result);
        return PageContinuityUtils.process(resultList);
    }

    private String fileUpload(String url, File file) throws Exception {
        FileSystemResource fileSystemResource = new FileSystemResource(file);
        // The file goes as the only multipart part, under the name file.
        MultiValueMap<String, Object> params = new LinkedMultiValueMap();
        HttpHeaders headers = new HttpHeaders();
        params.add("file", fileSystemResource);
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity(params, headers);
        //上传文件请求url
        String result = restTemplate.postForObject(url, requestEntity, String.class);
        logger.info("文件:{} 页码识别:{}", file.getName(), result);
        return result;
    }

    /**
     * Flattens a list-like reply by deleting brackets, spaces and both quote kinds, then splits on
     * commas; for example the reply ["3", '4'] becomes 3,4 and then the list 3, 4.
     */
    private List<String> convert(String str) {
        // A null or empty reply gives an empty list without splitting.
        if (StrUtil.isEmpty(str)) {
            return Collections.emptyList();
        }
        str = str.replaceAll("\\[", "").replaceAll("\\]", "");
        str = str.replaceAll(" ", "").trim();
        str = str.replaceAll("\"", "").replaceAll("'", "");
        return Splitter.on(",").splitToList(str);
    }
}
