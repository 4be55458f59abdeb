/*
 * Copies an uploaded stream into a fresh UUID-named folder under content_transfer in the JVM temp
 * directory, and turns stored paths into download paths by removing the temp-directory text. The
 * static block creates that root when the class loads and fails class initialisation if it cannot.
 * Each instance owns its copy buffer and remembers the last stored path, which getDownloadUrl
 * reads, so transferStream must succeed before that call.
 */
package cn.rensatro.swap.sdk.validator.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.UUID;

import org.apache.commons.compress.utils.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentTransfer {
    private static final Logger LOGGER = LoggerFactory.getLogger(ContentTransfer.class);
    private static final String EMPTY_STRING = "";

    private static String CONTENT_TRANSFER_DIR = "content_transfer";
    private static String javaIoTemp = System.getProperty("java.io.tmpdir");
    public static String serverContentLocation = javaIoTemp + File.separator + CONTENT_TRANSFER_DIR;

    static {
        File serverContentFile = new File(serverContentLocation);
        boolean mkdirs = serverContentFile.mkdirs();
        // mkdirs returns false when the directory already exists, so only a directory that is
        // still missing counts as a failure.
        if (!mkdirs && !serverContentFile.exists()) {
            throw new RuntimeException("根目录创建失败");
        }
    }

    private final byte[] bytes;
    private String transferTempDir = null;
    private String transferFilePath;

    public ContentTransfer() {
        this.bytes = new byte[2048];
    }

    public ContentTransfer(int size) {
        this.bytes = new byte[size];
    }

    public static String mkTransferTempDir() {
        // Each call creates a new random folder, so uploads with the same file name do not
        // overwrite each other.
        String transferLocation = serverContentLocation + File.separator + UUID.randomUUID().toString();
        File transferDir = new File(transferLocation);
        boolean mkdirs = transferDir.mkdirs();
        if (!mkdirs && !transferDir.exists()) {
            throw new RuntimeException("临时目录创建失败");
        }
        return transferLocation;
    }

    private void generateTransferTempDir() {
        transferTempDir = mkTransferTempDir();
    }

    /**
     * 将content流文件传输到服务器指定位置
     *
     * @param input    上传的文件流
     * @param fileName 文件名称
     * @return 返回文件在服务器上面的存储位置
     */
    public String transferStream(InputStream input, String fileName) throws RuntimeException {
        if (input == null) {
            throw new IllegalArgumentException("stream can not be null");
        }
        FileOutputStream fs = null;
        generateTransferTempDir();
        String fileTempPath = transferTempDir + File.separator + fileName;

        // create the file if it doesn't exist
        File file = new File(fileTempPath);
        // 文件名中含 ".." 等路径段时，文件必须仍落在本次的临时目录内
        if (!file.toPath().normalize().startsWith(Paths.get(transferTempDir).normalize())) {
            throw new IllegalArgumentException("文件名不合法: " + fileName);
        }
        // The explicit create serves only the log line, since FileOutputStream below creates or
        // truncates the file anyway. A name with a subfolder, such as a/b.txt, fails here with
        // IOException because its parent folder is never created.
        if (!file.exists()) {
            try {
                boolean create = file.createNewFile();
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info(String.format("创建文件,路径为{%s},创建结果{%s}", fileTempPath, create ? "成功" : "失败"));
                }
            } catch (IOException e) {
                LOGGER.error("临时文件创建失败", e);
                throw new RuntimeException(e);
            }
        }

        try {
            fs = new FileOutputStream(fileTempPath);
            int length;
            while ((length = input.read(bytes)) != -1) {
                fs.write(bytes, 0, length);
            }
            fs.flush();
        } catch (IOException e) {
            LOGGER.error("文件传输失败", e);
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeQuietly(fs);
            // The caller's input stream is closed here too, on success or failure.
            IOUtils.closeQuietly(input);
        }
        // The path is recorded only after a complete copy, so a failed transfer keeps the previous
        // path.
        this.transferFilePath = fileTempPath;
        return fileTempPath;
    }

    public String getDownloadUrl() {
        // With java.io.tmpdir set to /tmp, /tmp/content_transfer/<uuid>/a.pdf becomes
        // /content_transfer/<uuid>/a.pdf. replace removes every occurrence of the temp-directory
        // text.
        return transferFilePath.replace(javaIoTemp, EMPTY_STRING);
    }

    public static String replaceAsDownloadUrl(String tempFilePath) {
        return tempFilePath.replace(javaIoTemp, EMPTY_STRING);
    }

}
