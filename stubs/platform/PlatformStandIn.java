// Stand-in for the exchange platform's server, its validator-configuration server and its two OCR
// services (the outside servers are not available here): a JDK HttpServer on 127.0.0.1 that answers
// from the JSON files of a data directory and hands recognition on to the tesseract command.
//
// Endpoints (answers {"code":"200","message":..,"data":..}; a failure carries another code):
//   POST /swapapi/api/authApp        signed; body {appId, accessKeyId, accessKeySecret} -> SystemRegisterInfo
//   GET  /swapapi/api/getConfigInfo  signed; query appId, taskType, mainItemCode, subItemCode[, businessItemCode] -> ConfigInfo
//   POST /swapapi/api/generateCoding signed; body GenerateCodingParam -> GenerateCodingResult
//   GET  /swapapi/api/ossInfo        signed; query appId -> OssInfo
//   POST /swapapi/api/updateItem     signed; body SysItemData, kept in the ledger
//   GET  /sdk_data/queryValidatorByCategoryNameAndSceneCode  signed; query categoryName, sceneCode
//        -> {categoryId, sceneCode, checkXml, mappingXml} (data null when the scene has no check.xml)
//   POST /sdk_data/ocrExtract        signed; multipart "file" -> recognised text (swapsdk.validator.base-addr)
//   POST /ocr/pageNumbers            multipart "file" (PDF or image) -> bare JSON array of the page number
//        read in the bottom strip of each page, "" where none was read (the value for swapsdk.validator.ocr-url)
//   GET  /standin/ledger             bare JSON array of the updateItem bodies received so far
//
// Data directory (each JSON file has a "_comment" key beside its content):
// apps.json {apps: [{appId, accessKeyId, accessKeySecret, systemRegisterInfo, ossInfo}]} (ossInfo's
// accessKeySecret in plain text, answered SM4-encrypted); configs.json {configs: [{taskType, mainItemCode,
// subItemCode, businessItemCode, taskCode, checkParamInfo, taskArchiveConfig, baseInfoXmlList}]};
// validator/categories.json {categories: {categoryName: categoryId}};
// validator/<categoryName>/<sceneCode>/check.xml and mapping.xml.
// Settings (system properties): platform.storage.endpoint (replaces ossInfo.endPoint; also the third
// argument of main), platform.ocr.tesseract (command, default "tesseract"), platform.ocr.langs (default
// eng+chi_sim, as far as installed), platform.ocr.dpi (default 200).
package platform;

import ch.qos.logback.classic.Level;
import cn.rensatro.swap.sdk.utils.CryptoUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.net.multipart.MultipartFormData;
import cn.hutool.core.net.multipart.UploadFile;
import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.SecureUtil;
import cn.hutool.crypto.SmUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlatformStandIn {

    /** A page number line: "3", "-3-", "第3页", "3/10", "第3页共10页" (spaces removed). */
    private static final Pattern PAGE_LINE = Pattern.compile("[-—–~]*第?(\\d{1,4})页?[-—–~]*(?:/\\d+|共\\d+页)?");

    private final int requestedPort;
    private final Path dataDir;
    private final String storageEndpoint;
    private final JSONArray apps;
    private final JSONArray configs;
    private final List<JSONObject> ledger = new CopyOnWriteArrayList<>();
    private final AtomicInteger counter = new AtomicInteger();
    private final String tesseract = System.getProperty("platform.ocr.tesseract", "tesseract");
    private final int dpi = Integer.getInteger("platform.ocr.dpi", 200);
    private String ocrLangs;
    private HttpServer server;
    private ExecutorService executor;

    private interface Handler {
        Object answer(HttpExchange exchange, JSONObject app, byte[] body) throws Exception;
    }

    public PlatformStandIn(int port, Path dataDir) {
        this(port, dataDir, System.getProperty("platform.storage.endpoint"));
    }

    public PlatformStandIn(int port, Path dataDir, String storageEndpoint) {
        this.requestedPort = port;
        this.dataDir = dataDir;
        this.storageEndpoint = storageEndpoint;
        this.apps = JSON.parseObject(FileUtil.readUtf8String(dataDir.resolve("apps.json").toFile())).getJSONArray("apps");
        this.configs = JSON.parseObject(FileUtil.readUtf8String(dataDir.resolve("configs.json").toFile()))
                .getJSONArray("configs");
    }

    public static void main(String[] args) throws IOException {
        ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).setLevel(Level.INFO);
        PlatformStandIn standIn = new PlatformStandIn(Integer.parseInt(args[0]), Path.of(args[1]),
                args.length > 2 ? args[2] : System.getProperty("platform.storage.endpoint"));
        standIn.start();
        System.out.println(standIn.getPort());
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        route("/swapapi/api/authApp", true, this::authApp);
        route("/swapapi/api/getConfigInfo", true, this::configInfo);
        route("/swapapi/api/generateCoding", true, this::generateCoding);
        route("/swapapi/api/ossInfo", true, (ex, app, body) -> sameApp(app, query(ex).get("appId"))
                ? ok(ossInfo(app)) : fail("403", "appId与访问密钥不匹配"));
        route("/swapapi/api/updateItem", true, (ex, app, body) -> {
            ledger.add(JSON.parseObject(new String(body, StandardCharsets.UTF_8)));
            return ok(null);
        });
        route("/sdk_data/queryValidatorByCategoryNameAndSceneCode", true, this::validatorConfig);
        route("/sdk_data/ocrExtract", true, (ex, app, body) -> ok(String.join("\n", pageTexts(upload(body)))));
        route("/ocr/pageNumbers", false, (ex, app, body) -> pageNumbers(upload(body)));
        route("/standin/ledger", false, (ex, app, body) -> ledger);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The updateItem bodies (SysItemData JSON) received so far, in order. */
    public List<JSONObject> ledger() {
        return new ArrayList<>(ledger);
    }

    private void route(String path, boolean signed, Handler handler) {
        server.createContext(path, exchange -> {
            Object reply;
            try {
                byte[] body = IoUtil.readBytes(exchange.getRequestBody());
                JSONObject app = signed ? signedApp(exchange.getRequestHeaders()) : null;
                reply = signed && app == null ? fail("401", "访问密钥或签名无效")
                        : handler.answer(exchange, app, body);
            } catch (Exception e) {
                reply = fail("500", "服务异常：" + e);
            }
            byte[] out = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
    }

    /** The app whose accessKeyId is X-ACCESS-KEY and whose secret gives X-ACCESS-SIGN, else null. */
    private JSONObject signedApp(Headers headers) {
        JSONObject app = findApp("accessKeyId", headers.getFirst("X-ACCESS-KEY"));
        String timestamp = headers.getFirst("X-ACCESS-TIMESTAMP");
        if (app == null || timestamp == null || !timestamp.matches("-?\\d{1,18}")) {
            return null;
        }
        Map<String, Object> params = new TreeMap<>();
        params.put("access_key", app.getString("accessKeyId"));
        params.put("scope", "amber-api");
        params.put("secret_key", app.getString("accessKeySecret"));
        params.put("timestamp", Long.valueOf(timestamp));
        String sign = SecureUtil.md5(JSON.toJSONString(params));
        return sign.equalsIgnoreCase(headers.getFirst("X-ACCESS-SIGN")) ? app : null;
    }

    private Object authApp(HttpExchange exchange, JSONObject app, byte[] body) {
        JSONObject request = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        for (String key : Arrays.asList("appId", "accessKeyId", "accessKeySecret")) {
            if (!app.getString(key).equals(request.getString(key))) {
                return fail("401", "应用认证失败：" + key + "不匹配");
            }
        }
        return ok(app.getJSONObject("systemRegisterInfo"));
    }

    private Object configInfo(HttpExchange exchange, JSONObject app, byte[] body) {
        Map<String, String> query = query(exchange);
        if (!sameApp(app, query.get("appId"))) {
            return fail("403", "appId与访问密钥不匹配");
        }
        JSONObject config = findConfig(query.get("taskType"), query.get("mainItemCode"),
                query.get("subItemCode"), query.get("businessItemCode"));
        if (config == null) {
            return fail("404", "未找到事项归档配置：" + query);
        }
        JSONObject info = new JSONObject(true);
        info.put("systemRegisterInfo", app.getJSONObject("systemRegisterInfo"));
        info.put("checkParamInfo", config.getJSONObject("checkParamInfo"));
        info.put("ossInfo", ossInfo(app));
        info.put("taskArchiveConfig", config.getJSONObject("taskArchiveConfig"));
        info.put("baseInfoXmlList", config.getJSONArray("baseInfoXmlList"));
        return ok(info);
    }

    private Object generateCoding(HttpExchange exchange, JSONObject app, byte[] body) {
        JSONObject request = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        JSONObject config = findConfig(request.getString("taskType"), request.getString("mainItemCode"),
                request.getString("subItemCode"), request.getString("businessItemCode"));
        if (!sameApp(app, request.getString("appId")) || config == null) {
            return fail("404", "未找到应用或事项归档配置，无法赋码");
        }
        String documentNumber = String.format("%s-%s%s-%s-%04d",
                app.getJSONObject("systemRegisterInfo").getString("unitCode"),
                request.getString("mainItemCode"), request.getString("subItemCode"),
                new SimpleDateFormat("yyyyMMdd").format(new Date()), counter.incrementAndGet());
        JSONObject result = new JSONObject(true);
        result.put("documentNumber", documentNumber);
        result.put("archiveTime", request.get("archiveTime") != null ? request.get("archiveTime") : new Date());
        result.put("taskCode", config.getString("taskCode"));
        result.put("businessCode", StrUtil.blankToDefault(request.getString("projectId"), documentNumber));
        return ok(result);
    }

    private Object validatorConfig(HttpExchange exchange, JSONObject app, byte[] body) {
        Map<String, String> query = query(exchange);
        Path base = dataDir.resolve("validator").normalize();
        Path scene = base.resolve(StrUtil.nullToEmpty(query.get("categoryName")))
                .resolve(StrUtil.nullToEmpty(query.get("sceneCode"))).normalize();
        if (!scene.startsWith(base) || !Files.isRegularFile(scene.resolve("check.xml"))) {
            return ok(null);
        }
        JSONObject categories = JSON.parseObject(FileUtil.readUtf8String(base.resolve("categories.json").toFile()))
                .getJSONObject("categories");
        JSONObject data = new JSONObject(true);
        data.put("categoryId", categories.getString(query.get("categoryName")));
        data.put("sceneCode", query.get("sceneCode"));
        data.put("checkXml", FileUtil.readUtf8String(scene.resolve("check.xml").toFile()));
        data.put("mappingXml", Files.isRegularFile(scene.resolve("mapping.xml"))
                ? FileUtil.readUtf8String(scene.resolve("mapping.xml").toFile()) : null);
        return ok(data);
    }

    /** The app's OssInfo with its secret SM4-encrypted (hex), as CryptoUtil.sm4Decrypt reads it. */
    private JSONObject ossInfo(JSONObject app) {
        JSONObject oss = app.getJSONObject("ossInfo").clone();
        oss.put("accessKeySecret", SmUtil.sm4(CryptoUtil.SM4_KEY.getBytes(StandardCharsets.UTF_8))
                .encryptHex(oss.getString("accessKeySecret")));
        if (StrUtil.isNotBlank(storageEndpoint)) {
            oss.put("endPoint", storageEndpoint);
        }
        return oss;
    }

    private JSONObject findApp(String key, String value) {
        return apps.stream().map(o -> (JSONObject) o)
                .filter(a -> a.getString(key).equals(value)).findFirst().orElse(null);
    }

    private static boolean sameApp(JSONObject app, String appId) {
        return app.getString("appId").equals(appId);
    }

    /** The configuration registered for the task type and item codes (a blank code matches a blank one). */
    private JSONObject findConfig(String taskType, String mainItemCode, String subItemCode, String businessItemCode) {
        String[] wanted = {taskType, mainItemCode, subItemCode, businessItemCode};
        String[] keys = {"taskType", "mainItemCode", "subItemCode", "businessItemCode"};
        return configs.stream().map(o -> (JSONObject) o).filter(c -> {
            for (int i = 0; i < keys.length; i++) {
                if (!StrUtil.nullToEmpty(c.getString(keys[i])).equals(StrUtil.nullToEmpty(wanted[i]))) {
                    return false;
                }
            }
            return true;
        }).findFirst().orElse(null);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        return HttpUtil.decodeParamMap(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
    }

    private static byte[] upload(byte[] body) throws IOException {
        MultipartFormData form = new MultipartFormData();
        form.parseRequestStream(new ByteArrayInputStream(body), StandardCharsets.UTF_8);
        UploadFile file = form.getFile("file");
        if (file == null) {
            throw new IOException("缺少multipart字段file");
        }
        return file.getFileContent();
    }

    /** The pages of a PDF (rendered with PDFBox) or the one page of an image; none for other files. */
    private List<BufferedImage> pages(byte[] file) throws IOException {
        List<BufferedImage> pages = new ArrayList<>();
        if (new String(file, 0, Math.min(5, file.length), StandardCharsets.ISO_8859_1).equals("%PDF-")) {
            try (PDDocument document = PDDocument.load(file)) {
                PDFRenderer renderer = new PDFRenderer(document);
                for (int i = 0; i < document.getNumberOfPages(); i++) {
                    pages.add(renderer.renderImageWithDPI(i, dpi, ImageType.GRAY));
                }
            }
        } else {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(file));
            if (image != null) {
                pages.add(image);
            }
        }
        return pages;
    }

    /** The whole text of each page (tesseract's automatic page layout). */
    private List<String> pageTexts(byte[] file) throws Exception {
        List<String> texts = new ArrayList<>();
        for (BufferedImage page : pages(file)) {
            texts.add(tesseract(page, "3"));
        }
        return texts;
    }

    /** The page number read in the bottom strip (15%) of each page, "" where none was read. */
    private List<String> pageNumbers(byte[] file) throws Exception {
        List<String> numbers = new ArrayList<>();
        for (BufferedImage page : pages(file)) {
            int top = page.getHeight() * 85 / 100;
            numbers.add(pageNumber(tesseract(page.getSubimage(0, top, page.getWidth(), page.getHeight() - top), "6")));
        }
        return numbers;
    }

    /** Runs "tesseract image stdout -l langs --psm psm"; "" when it fails. */
    private String tesseract(BufferedImage image, String psm) throws Exception {
        Path file = Files.createTempFile("platform-ocr", ".png");
        try {
            ImageIO.write(image, "png", file.toFile());
            Process process = new ProcessBuilder(tesseract, file.toString(), "stdout", "-l", ocrLangs(), "--psm", psm)
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String text = new String(IoUtil.readBytes(process.getInputStream()), StandardCharsets.UTF_8);
            if (!process.waitFor(120, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                return "";
            }
            return process.exitValue() == 0 ? text : "";
        } finally {
            Files.deleteIfExists(file);
        }
    }

    /** platform.ocr.langs, else eng and chi_sim as far as tesseract has them installed. */
    private synchronized String ocrLangs() throws Exception {
        if (ocrLangs == null) {
            Process process = new ProcessBuilder(tesseract, "--list-langs").redirectErrorStream(true).start();
            List<String> installed = Arrays.asList(
                    new String(IoUtil.readBytes(process.getInputStream()), StandardCharsets.UTF_8).split("\\s+"));
            process.waitFor();
            String found = Arrays.asList("eng", "chi_sim").stream().filter(installed::contains)
                    .collect(Collectors.joining("+"));
            ocrLangs = System.getProperty("platform.ocr.langs", found.isEmpty() ? "eng" : found);
        }
        return ocrLangs;
    }

    /** The page number on the last or second-to-last non-blank line of a text, else "". */
    static String pageNumber(String text) {
        List<String> lines = Arrays.stream(text.split("\\R")).map(l -> l.replaceAll("\\s", ""))
                .filter(l -> !l.isEmpty()).collect(Collectors.toList());
        for (int i = lines.size() - 1; i >= Math.max(0, lines.size() - 2); i--) {
            Matcher matcher = PAGE_LINE.matcher(lines.get(i));
            if (matcher.matches()) {
                return String.valueOf(Integer.parseInt(matcher.group(1)));
            }
        }
        return "";
    }

    private static JSONObject ok(Object data) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", "200");
        reply.put("message", "成功");
        reply.put("data", data);
        return reply;
    }

    private static JSONObject fail(String code, String message) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", code);
        reply.put("message", message);
        return reply;
    }
}
