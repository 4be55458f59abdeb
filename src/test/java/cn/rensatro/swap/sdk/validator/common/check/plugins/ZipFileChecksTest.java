/*
 * Tests the zip checks on one package holding a well-formed zip, a truncated zip and a zip flagged
 * as encrypted. zip() writes uncompressed entries so the bytes are predictable, and encrypted()
 * sets the encryption bit in the headers. report() runs packageVerification, zipbadfile,
 * zipfilesecret, zipfiletype and the combined zipfilecheck in one scheme. Each item's messages are
 * compared as sets. The test then confirms that the package listing is unchanged and that no temp
 * folder still holds the extracted entries.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import cn.rensatro.swap.sdk.validator.common.dto.OneCheckArchiveReportDTO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * 压缩包检测：同目录下一个正常 zip（含关键词文本、大写后缀 PDF、格式不符的 doc 与无后缀文件、损坏的 pdf）、一个截断的 zip、一个加密的 zip
 */
class ZipFileChecksTest {

    @TempDir
    File tmp;

    /** 以 STORED 方式写 zip：name0, data0, name1, data1 ... */
    static byte[] zip(Object... entries) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(out)) {
            // Arguments alternate name and content. An odd count throws
            // ArrayIndexOutOfBoundsException, and a wrong argument type throws ClassCastException.
            for (int i = 0; i < entries.length; i += 2) {
                byte[] data = (byte[]) entries[i + 1];
                ZipEntry e = new ZipEntry((String) entries[i]);
                // STORED entries need their size and CRC set before putNextEntry, otherwise
                // ZipOutputStream throws a ZipException.
                e.setMethod(ZipEntry.STORED);
                e.setSize(data.length);
                CRC32 crc = new CRC32();
                crc.update(data);
                e.setCrc(crc.getValue());
                zos.putNextEntry(e);
                zos.write(data);
            }
        }
        return out.toByteArray();
    }

    /** 本地头与中央目录的通用标志位 0 置 1，即标为加密 */
    static byte[] encrypted(byte[] zip) {
        // The first local header starts at offset 0, and byte 6 is the low byte of its general
        // purpose flag, where bit 0 marks encryption.
        zip[6] |= 1;
        // Scans backward, starting before the 22-byte end-of-central-directory record, for the
        // central directory signature PK\1\2. In those headers the flag sits at offset 8.
        for (int i = zip.length - 22; i >= 0; i--) {
            if (zip[i] == 'P' && zip[i + 1] == 'K' && zip[i + 2] == 1 && zip[i + 3] == 2) {
                zip[i + 8] |= 1;
            }
        }
        return zip;
    }

    /**
     * Returns a sorted set of one item's messages, so the comparisons ignore order.
     */
    static Set<String> msgs(OneCheckArchiveReportDTO report, String code) {
        return new TreeSet<>(result(report, code).getErrorMessageList());
    }

    @Test
    void reportsKeywordFormatAndBadZips() throws Exception {
        File pkg = new File(tmp, "pkg");
        write(pkg, META, record(prop("title", "题名", "压缩包档案")));
        // 目录名每次不同，检测后据此查临时目录下是否还留着解压出的文件
        String docs = UUID.randomUUID().toString();
        write(pkg, "good.zip", zip(docs + "/密件.txt", "本件含绝密内容".getBytes(StandardCharsets.UTF_8),
                "B.PDF", "scan".getBytes(StandardCharsets.UTF_8), "c.doc", "plain words".getBytes(StandardCharsets.UTF_8), "d.pdf", "%PDF-1.4 cut".getBytes(StandardCharsets.UTF_8),
                "README", "plain words".getBytes(StandardCharsets.UTF_8)));
        byte[] plain = zip("x.txt", "无关内容".getBytes(StandardCharsets.UTF_8));
        // Half of the bytes of a valid zip loses its central directory and end record, so the
        // archive cannot be opened.
        write(pkg, "trunc.zip", Arrays.copyOf(plain, plain.length / 2));
        // encrypted() changes the array in place, so it is given a copy.
        write(pkg, "enc.zip", encrypted(plain.clone()));
        // The listing taken before the check, used for the unchanged-package assertion at the end.
        List<String> before = Arrays.asList(pkg.list());

        OneCheckArchiveReportDTO report = report(pkg, scheme(
                item("packageVerification", "available"),
                item("zipbadfile", "custom"),
                item("zipfilesecret", "custom").replace("\">", "\" content=\"绝密、机密\">"),
                item("zipfiletype", "custom").replace("\">", "\" format=\"txt,pdf\">"),
                item("zipfilecheck", "custom", "<property checkType=\"zipfilesecret\" state=\"true\" content=\"绝密、机密\"/>",
                        "<property checkType=\"zipfileType\" state=\"true\" format=\"txt,pdf\"/>")), null);

        // packageVerification reports both broken zips with the same 加密包 message, including the
        // truncated one.
        assertEquals(new TreeSet<>(Arrays.asList("压缩包: enc.zip为加密包,解压失败", "压缩包: trunc.zip为加密包,解压失败")),
                msgs(report, "packageVerification"));
        // Every zip item repeats the 无法解压 message for both broken zips, in addition to its own
        // findings.
        String encBad = "《enc.zip》无法解压", truncBad = "《trunc.zip》无法解压";
        String secret = "密件.txt 包含 [绝密] 涉密内容。", unread = "d.pdf ocr 识别失败", type = "《c.doc》格式与txt,pdf格式不符。",
                noSuffix = "《README》格式与txt,pdf格式不符。";
        // B.PDF draws neither a damage message nor a type message, while d.pdf is reported as 已损坏
        // and as failing OCR.
        assertEquals(new TreeSet<>(Arrays.asList(encBad, truncBad, "d.pdf 已损坏")), msgs(report, "zipbadfile"));
        assertEquals(new TreeSet<>(Arrays.asList(encBad, truncBad, secret, unread)), msgs(report, "zipfilesecret"));
        assertEquals(new TreeSet<>(Arrays.asList(encBad, truncBad, type, noSuffix)), msgs(report, "zipfiletype"));
        // zipfilecheck runs its secret and type properties together, so its set is the union of
        // the two previous sets.
        assertEquals(new TreeSet<>(Arrays.asList(encBad, truncBad, secret, unread, type, noSuffix)), msgs(report, "zipfilecheck"));
        // 检测不改动检测包，也不在临时目录留下解压出的文件
        assertEquals(new TreeSet<>(before), new TreeSet<>(Arrays.asList(pkg.list())));
        // A subfolder of java.io.tmpdir that contains the random folder name would mean extracted
        // entries were left behind.
        assertEquals(Collections.emptyList(), Arrays.stream(new File(System.getProperty("java.io.tmpdir")).listFiles())
                .filter(d -> new File(d, docs).exists()).collect(Collectors.toList()));
    }
}
