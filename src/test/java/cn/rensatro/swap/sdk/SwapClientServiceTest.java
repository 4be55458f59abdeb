/*
 * Drives SwapClientService.collateArchive end to end inside a Spring context. startStandIns
 * launches S3Proxy as a child JVM backed by the temp directory and starts PlatformStandIn, and
 * settings points the SDK properties at both. Each test loads example/request.json, alters one
 * part, and checks the result code and what the platform recorded in its ledger. The ledger, the
 * blob directory and the beans are shared by all tests. Tests therefore compare against the ledger
 * size taken before their call, and any test that changes a bean restores it.
 */
package cn.rensatro.swap.sdk;

import cn.rensatro.swap.sdk.command.ArchiveFile;
import cn.rensatro.swap.sdk.command.CollectArchivingParam;
import cn.rensatro.swap.sdk.config.SwapSdkConfig;
import cn.rensatro.swap.sdk.response.ResultData;
import cn.rensatro.swap.sdk.response.SystemRegisterInfo;
import cn.rensatro.swap.sdk.utils.FileUtil;
import cn.rensatro.swap.sdk.utils.SM3Util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.cache.Cache;

import example.ExampleHost;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

import platform.PlatformStandIn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The archive pipeline through the SDK's own beans, as the example host joins them, against the platform stand-in
 * and S3Proxy on 127.0.0.1.
 */
@SpringBootTest(classes = ExampleHost.class)
class SwapClientServiceTest {

    @TempDir
    static Path work;
    static Process s3proxy;
    static PlatformStandIn platform;

    @Resource
    SwapClientService swapClientService;
    @Resource
    SwapSdkConfig swapSdkConfig;
    @Resource
    Cache<String, SystemRegisterInfo> authCache;

    @BeforeAll
    static void startStandIns() throws Exception {
        // Binding port 0 and closing the socket yields a free port number for S3Proxy to listen
        // on.
        int s3Port;
        try (ServerSocket socket = new ServerSocket(0)) {
            s3Port = socket.getLocalPort();
        }
        // The filesystem provider keeps each bucket as a directory under basedir, so blobs/swap
        // provides a bucket named swap; archivesAndUploads later finds the uploaded zips under it.
        Files.createDirectories(work.resolve("blobs/swap"));
        // authorization=none makes S3Proxy accept requests whatever keys they are signed with, so
        // the keys set in settings are never checked.
        Path properties = Files.write(work.resolve("s3proxy.properties"), ("s3proxy.endpoint=http://127.0.0.1:" + s3Port
                + "\ns3proxy.authorization=none\njclouds.provider=filesystem\njclouds.filesystem.basedir="
                + work.resolve("blobs") + "\n").getBytes(StandardCharsets.UTF_8));
        s3proxy = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-jar", "target/s3proxy/s3proxy.jar", "--properties", properties.toString())
                .redirectErrorStream(true).redirectOutput(work.resolve("s3proxy.log").toFile()).start();
        platform = new PlatformStandIn(0, Paths.get("stubs/platform/data"), "http://127.0.0.1:" + s3Port);
        platform.start();
        // Published as a system property because the minio endpoint supplier in settings reads it.
        System.setProperty("test.s3.endpoint", "http://127.0.0.1:" + s3Port);
        // The port is probed every 250 ms. After 122 failed attempts, about 30 s, the last
        // connection error is rethrown.
        for (int i = 0; ; i++) {
            try (Socket ignored = new Socket("127.0.0.1", s3Port)) {
                break;
            } catch (Exception e) {
                if (i > 120) {
                    throw e;
                }
                Thread.sleep(250);
            }
        }
        // The SDK root directory must exist before requests point at it; archivesAndUploads
        // expects it to be empty again afterwards.
        Files.createDirectories(work.resolve("sdk"));
    }

    @AfterAll
    static void stopStandIns() {
        platform.stop();
        s3proxy.destroy();
    }

    @DynamicPropertySource
    static void settings(DynamicPropertyRegistry registry) {
        // platform is read here while the context is built, which relies on startStandIns having
        // run first.
        String platformAddr = "http://127.0.0.1:" + platform.getPort();
        registry.add("swapsdk.domain", () -> platformAddr);
        registry.add("swapsdk.category-code", () -> "zwfw");
        registry.add("swapsdk.category-name", () -> "zwfw");
        registry.add("swapsdk.storage-service", () -> "minio");
        registry.add("swapsdk.validator.base-addr", () -> platformAddr);
        registry.add("swapsdk.validator.ocr-url", () -> platformAddr + "/ocr/pageNumbers");
        registry.add("swapsdk.validator.category-name", () -> "zwfw");
        registry.add("swapsdk.validator.scene-code", () -> "archive");
        registry.add("swapsdk.minio.endPoint", () -> System.getProperty("test.s3.endpoint"));
        registry.add("swapsdk.minio.accessKeyId", () -> "local");
        registry.add("swapsdk.minio.accessKeySecret", () -> "local");
    }

    /**
     * Each call rereads the JSON, so one test's changes never leak into the next. The consumer
     * receives the parameter after both root directories are set.
     */
    private CollectArchivingParam request(Consumer<CollectArchivingParam> change) throws Exception {
        CollectArchivingParam param = JSON.parseObject(new String(Files.readAllBytes(Paths.get("example/request.json")),
                StandardCharsets.UTF_8), CollectArchivingParam.class);
        param.setElectronicRootDirectory(new File("example/files").getAbsolutePath());
        param.setSdkRootDirectory(work.resolve("sdk").toString());
        change.accept(param);
        return param;
    }

    /**
     * Asserts that exactly one ledger entry was added since before, and returns it. With before =
     * 3, the ledger must hold 4 entries, and the one at index 3 is returned.
     */
    private JSONObject lastLedgerUpdate(int before) {
        List<JSONObject> ledger = platform.ledger();
        assertEquals(before + 1, ledger.size());
        return ledger.get(before);
    }

    private void archivesAndUploads() throws Exception {
        int before = platform.ledger().size();
        ResultData result = swapClientService.collateArchive(request(p -> { }));
        assertEquals("200", result.getCode(), result.getMessage());

        JSONObject update = lastLedgerUpdate(before);
        assertEquals(11, update.getIntValue("status"));
        // With the filesystem provider the upload is a plain file at blobs/swap/<storagePath>, so
        // it can be opened directly.
        File zip = work.resolve("blobs/swap").resolve(update.getString("storagePath")).toFile();
        assertTrue(zip.isFile(), update.getString("storagePath"));
        assertTrue(zip.getName().endsWith(".zip"));
        // The digest the platform received must match the SM3 of the bytes actually stored.
        assertEquals(SM3Util.sm3(zip.getPath()), update.getString("sm3"));
        assertEquals(List.of("赋码", "清点", "封装", "检测", "发送"), update.getJSONArray("cycleList").stream()
                .map(c -> ((JSONObject) c).getString("nodeName")).collect(Collectors.toList()));
        // An empty sdk directory shows the SDK removed its working files.
        assertEquals(0, work.resolve("sdk").toFile().list().length);
    }

    @Test
    void archivesThroughMinio() throws Exception {
        archivesAndUploads();
    }

    @Test
    void archivesThroughOss() throws Exception {
        // swapSdkConfig is shared with later tests in the cached context, so the finally block
        // puts minio back even if the oss run fails.
        swapSdkConfig.setStorageService("oss");
        try {
            archivesAndUploads();
        } finally {
            swapSdkConfig.setStorageService("minio");
        }
        // MinIO on the same S3Proxy endpoint as OSS, under its own keys
        archivesAndUploads();
    }

    @Test
    void rejectsRequestFieldsNamingThem() throws Exception {
        // Each call breaks one field of a fresh request and expects code 10000 with a message
        // naming that field. The cases are an altered value, an empty string, a missing key and a
        // null map.
        ResultData result = swapClientService.collateArchive(request(p -> p.setMainItemCode("0010")));
        assertEquals("10000", result.getCode());
        assertTrue(result.getMessage().contains("mainItemCode"), result.getMessage());

        result = swapClientService.collateArchive(request(p -> p.setDepartmentCode("")));
        assertEquals("10000", result.getCode());
        assertTrue(result.getMessage().contains("departmentCode"), result.getMessage());

        result = swapClientService.collateArchive(request(p -> p.getProcessingBasicInfo().remove("projectId")));
        assertEquals("10000", result.getCode());
        assertTrue(result.getMessage().contains("projectId"), result.getMessage());

        result = swapClientService.collateArchive(request(p -> p.setProcessingBasicInfo(null)));
        assertEquals("10000", result.getCode());
        assertTrue(result.getMessage().contains("processingBasicInfo"), result.getMessage());
    }

    @Test
    void zipFolderFailsOnAFileItCannotRead(@TempDir Path folder) throws Exception {
        Files.write(folder.resolve("a.txt"), "a".getBytes(StandardCharsets.UTF_8));
        // b.txt is a symbolic link to a file that does not exist, so reading it fails and
        // zipFolder must return false.
        Files.createSymbolicLink(folder.resolve("b.txt"), folder.resolve("moved.txt"));
        assertFalse(FileUtil.zipFolder(folder, folder.resolve("D001.zip").toString(), "D001/"));
    }

    @Test
    void rejectsWrongSecret() throws Exception {
        // Prevents this call from reusing a SystemRegisterInfo cached by an earlier test. A
        // rejected secret must add no ledger entry.
        authCache.invalidateAll();
        int before = platform.ledger().size();
        ResultData result = swapClientService.collateArchive(request(p -> p.setAccessKeySecret("wrong")));
        assertEquals("10003", result.getCode());
        assertEquals(before, platform.ledger().size());
    }

    @Test
    void missingRequiredMaterialFailsInventory() throws Exception {
        int before = platform.ledger().size();
        ResultData result = swapClientService.collateArchive(request(p -> {
            // Drops every folder of the first archive file whose name starts with 01. The call
            // must then return code 10008, with a ledger entry of status 3.
            List<ArchiveFile> folders = p.getArchiveFiles().get(0).getFileDirectory();
            folders.removeIf(f -> f.getFileDirectoryName().startsWith("01"));
        }));
        assertEquals("10008", result.getCode(), result.getMessage());
        assertEquals(3, lastLedgerUpdate(before).getIntValue("status"));
    }

    @Test
    void packageBreakingTheSchemeFailsDetection() throws Exception {
        int before = platform.ledger().size();
        // Removing transactTime leaves the required 办结时间 item empty. The failure must show up both
        // in the returned data and in the report sent with the ledger entry, whose status is 9.
        ResultData result = swapClientService.collateArchive(request(p -> p.getProcessingBasicInfo().remove("transactTime")));
        assertEquals("10012", result.getCode(), result.getMessage());
        assertTrue(JSON.toJSONString(result.getData()).contains("必填项[办结时间]值为空"), JSON.toJSONString(result.getData()));
        JSONObject update = lastLedgerUpdate(before);
        assertEquals(9, update.getIntValue("status"));
        assertTrue(update.getJSONObject("swapReport").getString("reportData").contains("必填项[办结时间]值为空"));
    }
}
