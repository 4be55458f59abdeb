/*
 * Static helpers for local file work: existence checks, creating and recursively deleting
 * directories, copying a file into a directory, comparing a folder's direct entries with allowed
 * names, searching a tree for a non-empty folder, zipping a folder, and reading a file's extension
 * or rounded size. They share no state and need no call order, and most catch their own
 * exceptions, log them and return false or null instead of throwing.
 */
package cn.rensatro.swap.sdk.utils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtil {

    private static final Logger log = LoggerFactory.getLogger(FileUtil.class);

    /**
     * 判断当前路径是否存在
     *
     * @param pathUrl 相对路径
     * @return 结果
     */
    public static Boolean existsPath(String pathUrl) {
        try {
            Path path = Paths.get(pathUrl);
            return Files.exists(path);
        } catch (Exception e) {
            log.error("判断路径：{}是否存在，操作异常", pathUrl, e);
            return false;
        }
    }

    /**
     * 判断文件夹是否存在且是文件夹
     */
    public static boolean existDirectory(String pathUrl) {
        try {
            Path path = Paths.get(pathUrl);
            return Files.exists(path) && Files.isDirectory(path);
        } catch (Exception e) {
            log.error("判断路径：{}是否存在，操作异常", pathUrl, e);
            return false;
        }
    }


    /**
     * 根据文件路径，创建文件夹
     *
     * @param path 文件路径
     * @return 是否成功
     */
    public static Boolean createDirectory(String path) {
        Path directoryPath = Paths.get(path);
        // Any existing entry at the path, file or directory, returns TRUE before creation is
        // tried. createDirectories also makes missing parents, so "a/b/c" with only "a" present
        // creates b and c.
        if (Files.exists(directoryPath)) {
            return Boolean.TRUE;
        }
        try {
            Files.createDirectories(directoryPath);
        } catch (Exception e) {
            log.error("根据文件路径：{}，创建文件夹失败", path);
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }


    /**
     * Deletes depth first, removing each child through the recursive call before its directory,
     * because Files.delete refuses a directory that still has entries. Failures are logged where
     * they occur and not rethrown, so a parent whose child survived then fails and logs as well. A
     * missing path ends quietly in deleteIfExists.
     */
    public static void deleteFolder(Path path) {
        try {
            if (Files.isDirectory(path)) {
                try (DirectoryStream<Path> stream = Files.newDirectoryStream(path)) {
                    for (Path p : stream) {
                        deleteFolder(p); // 递归删除子文件夹和文件
                    }
                }
                Files.delete(path); // 删除空文件夹
            } else {
                Files.deleteIfExists(path); // 删除文件
            }
        } catch (Exception e) {
            log.error("根据路径：{}删除文件夹及文件失败，", path, e);
        }
    }


    /**
     * @param sourceFilePath       源文件地址（例如：/root/dir/file.txt）
     * @param targetFileDirectory  目标文件存放文件夹（例如：/dir/root/)
     * @description 复制文件
     */
    public static boolean copyFile(String sourceFilePath, String targetFileDirectory) {
        Path sourcePath = Paths.get(sourceFilePath);
        // A missing source is not checked here; it fails in Files.copy and returns false.
        if (Files.isDirectory(sourcePath)) {
            log.info("文件路径:{}是目录", sourceFilePath);
            return false;
        }
        Path targetDirPath = Paths.get(targetFileDirectory);
        try {
            // The copy keeps the source's name: "/root/dir/file.txt" into "/dir/root/" becomes
            // "/dir/root/file.txt", overwriting any file already there.
            Path targetFilePath = targetDirPath.resolve(sourcePath.getFileName());
            // 确保目标目录存在
            if (Files.notExists(targetDirPath)) {
                Files.createDirectories(targetDirPath);
            }
            Files.copy(sourcePath, targetFilePath, StandardCopyOption.REPLACE_EXISTING);
            log.info("文件：{}复制到目录：{}成功", sourceFilePath, targetFileDirectory);
            return true;
        } catch (Exception e) {
            log.error("文件：{}复制到目录：{}失败", sourceFilePath, targetFileDirectory, e);
            return false;
        }
    }


    /**
     * Returns true when the root holds any direct entry, file or folder, whose name is not listed,
     * and deeper levels are not inspected. A root with a, b and x.txt checked against [a, b] gives
     * true, while an empty or unreadable root gives false.
     */
    public static boolean extraFoldersPresent(String rootPath, List<String> configFolderNames) {
        Path targetFolderPath = Paths.get(rootPath);
        // Depth 1 still yields the root itself first, which the filter drops so its own name is
        // never compared.
        try (Stream<Path> paths = Files.walk(targetFolderPath, 1)) {
            boolean extraDirectoryFound = paths.filter(path -> !path.equals(targetFolderPath))
                    .anyMatch(path -> !configFolderNames.contains(path.getFileName().toString()));
            if (extraDirectoryFound) {
                log.info("存在配置之外的文件夹或文件");
                return true;
            }
            log.info("所有目录都符合配置");
            return false;
        } catch (IOException e) {
            log.error("校验是否存在配置文件目录之外的文件或文件操作异常", e);
            return false;
        }
    }


    /**
     * 判断指定文件夹是否在basePath以及它的递归子目录中存在且不为空;
     *
     * @param basePath   文件路径
     * @param folderName 文件夹名
     * @return 布尔判断值
     */
    public static boolean doesFolderExistAndHaveFilesRecursively(String basePath, String folderName) {
        // Searches depth first below basePath, whose own name is never compared, for a directory
        // named folderName with a regular file somewhere beneath it. Recursion enters every
        // subdirectory, so a nested folder of the same name can still qualify. A non-directory
        // basePath or a null listing gives false.
        File baseDir = new File(basePath);
        if (baseDir.isDirectory()) {
            File[] filesAndDirs = baseDir.listFiles();
            if (filesAndDirs != null) {
                for (File file : filesAndDirs) {
                    if (file.isDirectory()) {
                        // 筛查是否为指定文件夹
                        if (file.getName().equals(folderName)) {
                            // 是否存在下一级目录 文件
                            if (hasFilesRecursively(file)) {
                                return true;
                            }
                        }
                        if (doesFolderExistAndHaveFilesRecursively(file.getAbsolutePath(), folderName)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 递归判断文件夹下是否存在文件
     *
     * @param dir 文件夹
     * @return 文件夹下是否存在文件
     */
    private static boolean hasFilesRecursively(File dir) {
        // Only regular files count: nested empty directories return false, while one file at any
        // depth returns true as soon as it is reached.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    return true;
                }
                if (file.isDirectory() && hasFilesRecursively(file)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * @param sourceFolderPath  原文件夹地址
     * @param zipFilePath       压缩生成的文件路径
     * @param zipEntryDirPrefix 压缩包内条目路径前缀
     * @return 是否操作成功
     */
    public static boolean zipFolder(Path sourceFolderPath, String zipFilePath, String zipEntryDirPrefix) {
        // The archive exists before the walk starts, so a zipFilePath inside the source folder
        // would be walked too; the second filter compares File objects to leave it out.
        // Directories are skipped, so empty folders get no entry.
        File zipFile = new File(zipFilePath);
        try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(Paths.get(zipFilePath)));
             Stream<Path> paths = Files.walk(sourceFolderPath)) {
            paths
                    .filter(path -> !Files.isDirectory(path))
                    .filter(path -> !path.toFile().equals(zipFile))
                    .forEach(path -> {
                        // The entry name is the prefix plus the path relative to the source:
                        // prefix "pkg/" and source/a/b.txt give "pkg/a/b.txt", and a prefix
                        // without a trailing slash joins the first segment directly.
                        ZipEntry zipEntry = new ZipEntry(zipEntryDirPrefix + sourceFolderPath.relativize(path));
                        try {
                            zos.putNextEntry(zipEntry);
                            Files.copy(path, zos);
                            zos.closeEntry();
                        } catch (IOException e) {
                            // A file that fails ends the walk, and the method returns false.
                            log.error("文件压缩异常", e);
                            throw new UncheckedIOException(e);
                        }
                    });
        } catch (IOException | UncheckedIOException e) {
            log.error("压缩文件目录：{}，压缩成文件：{}失败", sourceFolderPath, zipFilePath, e);
            return false;
        }
        return true;
    }


    /**
     * 获取文件的扩展名(大写)
     *
     * @param filePath 文件路径
     * @return 文件扩展名
     */
    public static String getFileExtension(String filePath) {
        Path path = Paths.get(filePath);
        String fileName = path.getFileName().toString();
        // No dot, or a dot at index 0 as in ".gitignore", gives ""; "report.ofd" gives "OFD", and
        // "file." gives "" through the substring.
        if (fileName.lastIndexOf(".") == -1 || fileName.lastIndexOf(".") == 0) {
            return "";
        }
        return fileName.substring(fileName.lastIndexOf(".") + 1).toUpperCase();
    }


    /**
     * 获取文件大小（四舍五入整数）
     *
     * @param unit 大小单位 (b/kb/mb/gb)
     */
    public static String getFileSizeWithUnit(String filePath, String unit) {
        Path path = Paths.get(filePath);
        try {
            long sizeInBytes = Files.size(path);
            double size;
            // Units match case-insensitively and step by 1024. An unknown unit throws inside the
            // try and, like a missing file or a null unit, ends in a logged null.
            switch (unit.toUpperCase()) {
                case "B":
                    size = sizeInBytes;
                    break;
                case "KB":
                    size = sizeInBytes / 1024.0;
                    break;
                case "MB":
                    size = sizeInBytes / (1024.0 * 1024.0);
                    break;
                case "GB":
                    size = sizeInBytes / (1024.0 * 1024.0 * 1024.0);
                    break;
                default:
                    throw new IllegalArgumentException("Invalid unit. Choose between B, KB, MB, and GB.");
            }
            // DecimalFormat("0") rounds half to even: 1536 bytes in KB is 1.5 and prints "2", and
            // 2560 bytes is 2.5 and also prints "2".
            DecimalFormat df = new DecimalFormat("0");
            return df.format(size);
        } catch (Exception e) {
            log.error("文件路径:{} 获取文件大小失败", filePath, e);
            return null;
        }
    }

    public static void main(String[] args) {
        String mb = getFileSizeWithUnit("D:\\path\\sdk\\91350100M000100Y43200011700600001-2021-D30-00000001\\01行政许可决定书\\xxx行政许可决定书.OFD", "kb");

        System.out.println(mb);
    }
}
