/*
 * Gets text out of files by OCR. extractTextFromStream filters input by file format and sends pdf
 * or image input to newOcr, which returns an empty string. ocrExtractRequest uploads a local file
 * to the validator service's ocrExtract endpoint and returns the data field of the reply. Other
 * helpers post JSON to the configured OCR URL, hash a stream, and download text from a URL. The
 * methods share no state beyond the logger and the list of formats.
 */
package cn.rensatro.swap.sdk.validator.common.check.ocr;

import cn.rensatro.swap.sdk.constant.CommonConstant;
import cn.rensatro.swap.sdk.utils.RequestUtil;
import cn.rensatro.swap.sdk.validator.common.config.SecretConfig;
import cn.rensatro.swap.sdk.validator.common.config.ValidatorClientConfiguration;
import cn.rensatro.swap.sdk.validator.common.constant.SystemInfoConstance;
import cn.hutool.core.io.FileUtil;
import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OcrExtractUtil {

    private static Logger logger = LoggerFactory.getLogger(OcrExtractUtil.class);

    /**
     * Lower-case extensions accepted by extractTextFromStream, which lowercases its input before
     * the lookup.
     */
    private static final List<String> formatList = Arrays.asList("pdf", "png", "jpg", "jpeg");

    /**
     * ocr调用，当前返回空字符串
     * type  img 图片  pdf pdf文件
     */
    public static String newOcr(InputStream inputStream, final String type, final String filename) {
        // The random UUID gives each call its own folder under ocr/, so equal filenames do not
        // clash in the path built below.
        String uuid = UUID.randomUUID().toString();
        // 文件存放路径
        String blobStoreFile = "ocr/" + uuid + "/" + filename;

        StringBuilder stringBuilder = new StringBuilder();

        return stringBuilder.toString();
    }


    /**
     * 计算输入流的SHA-512摘要
     *
     * @param inputStream
     * @return
     * @throws Exception
     */
    public static String getSHA512(final InputStream inputStream) throws Exception {
        // Reads the stream to its end and returns the digest as 128 lowercase hex characters.
        return DigestUtils.sha512Hex(inputStream);
    }

    /**
     * post 请求
     *
     * @param json
     * @return
     * @throws IOException
     */
    public static String post(final String json) throws IOException {


        // The body is sent as UTF-8 JSON exactly as given, with no check of its content here.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        final Request request = new Request.Builder()
                .post(requestBody)
                .url(SecretConfig.get().getOcrUrl()).build();

        // Builds a new client for each call with a 600-second read timeout, so a reply may stall
        // up to ten minutes between reads before the call fails; other timeouts keep the OkHttp
        // defaults.
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(600, TimeUnit.SECONDS).build();

        Response response = client.newCall(request).execute();

        // Returns the body whatever the HTTP status, so an error reply comes back as ordinary
        // text; an IOException from the call propagates to the caller.
        return response.body().string();
    }


    /**
     * 根据URL获取文件数据
     *
     * @param fileUrl 文件存放地址
     * @return 文件内容
     */
    private static String getFileContent(String fileUrl) {
        URL url;
        BufferedReader reader = null;
        String line = "";
        String result = "";

        try {
            url = new URL(fileUrl);

            URLConnection conn = url.openConnection();
            conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 5.0; Windows NT; DigExt)");
            conn.connect();
            HttpURLConnection urlConn = (HttpURLConnection) conn;
            final int constHttpSuccessCode = 200;
            // Only a 200 response is read; any other status prints a message and leaves the result
            // empty.
            if (urlConn.getResponseCode() == constHttpSuccessCode) {

                // Decodes with the platform default charset, because InputStreamReader is given
                // none.
                reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));

                while ((line = reader.readLine()) != null) {
                    // Each line is ended again with "\n", so "a\r\nb" becomes "a\nb\n" and the
                    // last line always ends in a newline.
                    result += (line + "\n");
                }
            } else {
                System.out.println("无法链接到URL!");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            // Closing in finally releases the reader even when reading fails; errors are printed,
            // and the text read so far is returned.
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;


    }

    public static String extractTextFromStream(InputStream inputStream, final String sourceFormat, final String filename) throws IOException {
        String text = null;
        String type = null;
        // Lowercasing makes the match ignore case, so "PDF" goes to pdf, "JPG" goes to img, and
        // "gif" returns "" without OCR; a null format throws NullPointerException.
        if (formatList.contains(sourceFormat.toLowerCase())) {
            if (StringUtils.equals("pdf", sourceFormat.toLowerCase())) {
                type = "pdf";
            } else {
                type = "img";
            }
            text = newOcr(inputStream, type, filename);
        } else {
            return "";
        }


        return text;
    }


    public static String ocrExtractRequest(String filePath) {

        // Reads the static base address and key pair at call time, so the values set at that
        // moment are the ones used.
        String url = ValidatorClientConfiguration.baseAddr + "/sdk_data/ocrExtract";
        Map<String, String> headers = RequestUtil.buildHeaders(SystemInfoConstance.accessKeyId, SystemInfoConstance.accessKeySecret);
        File file = FileUtil.file(filePath);
        // Sends the file as a multipart form field named file, together with the headers built
        // from the key pair.
        HttpRequest request = HttpRequest.post(url).addHeaders(headers).form("file", file);
        String result = request.execute().body();
        JSONObject responseJson = JSONObject.parseObject(result);

        String ocrResult = "";
        // The constant is on the left of equals, so a reply without a code simply fails the test;
        // any code other than success gives "".
        if (CommonConstant.SUCCESS.equals(responseJson.getString("code"))) {
            ocrResult = responseJson.getString("data");
        }
        return ocrResult;
    }

}
