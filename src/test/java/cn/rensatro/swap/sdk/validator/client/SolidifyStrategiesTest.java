/*
 * Checks the solidify item: the scheme's checkType selects a strategy, either 自动校验 or a fixed sm3.
 * Each file listed in metadata with a checksum is compared with the package file of that name. pkg
 * always writes two files holding "abc", a.pdf at the top and b.pdf under sub, then lists the
 * name/checksum pairs given. The last test calls SanMenSolidifyInformationValidityCheckPlugin
 * directly on a hand-built FileHolderContext, without Validator.
 */
package cn.rensatro.swap.sdk.validator.client;

import cn.rensatro.swap.sdk.response.ValidatorInfo;
import cn.rensatro.swap.sdk.validator.common.bo.ElementHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.check.plugins.SanMenSolidifyInformationValidityCheckPlugin;
import cn.rensatro.swap.sdk.validator.common.dto.ResultInfoDTO;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckFailInfo;
import cn.rensatro.swap.sdk.validator.common.utils.ArchivalId2Path;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 固化信息有效性检测（solidify）：经 ValidatorPolicySelection 选 md5 / sm3 策略，校验包中文件的校验码；三门场景的插件校验原文目录中的压缩包。
 */
class SolidifyStrategiesTest {

    /** "abc" 的 MD5 与 SM3 标准摘要 */
    private static final String MD5 = "900150983cd24fb0d6963f7d28e17f72";
    /**
     * SM3 carries a "sm3:" prefix while MD5 is bare. The auto test passes with both forms, so auto
     * mode picks the algorithm for each value.
     */
    private static final String SM3 = "sm3:66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0";

    /**
     * Reads the name and sum children of each <f> in archive.xml.
     */
    private static final String MAPPING = mapping(
            block("baseAttr", "archive.xml", attr("title", "题名", "archive.xml", "/root/title")),
            block("fileAttr", "archive.xml", fileAttr("name", "archive.xml", "/root/f/name"), fileAttr("checksum", "archive.xml", "/root/f/sum")));

    @TempDir
    File dir;

    /**
     * Because this method has the same name, it hides the statically imported scheme(String...),
     * so calls to the shared builder in this class must be qualified.
     */
    private static String scheme(String checkType) {
        return ValidatorTestSupport.scheme(item("solidify", "real", "<property code=\"c\" checkType=\"" + checkType + "\" state=\"true\"/>"));
    }

    /** 写检测包：a.pdf、b.pdf 内容均为 "abc"；sums 为 {文件名, 校验码}，mapping 为真时写在 archive.xml */
    private File pkg(String name, boolean mapping, String[]... sums) {
        File pkg = new File(dir, name);
        write(pkg, "a.pdf", "abc");
        // b.pdf lies under sub but is listed as b.pdf, and the tests expect it to be found.
        write(pkg, "sub/b.pdf", "abc");
        StringBuilder files = new StringBuilder();
        for (String[] s : sums) {
            files.append(mapping ? "<f><name>" + s[0] + "</name><sum>" + s[1] + "</sum></f>"
                    : "<file name=\"" + s[0] + "\" checksum=\"" + s[1] + "\"/>");
        }
        // Mapping mode writes archive.xml for MAPPING to read; otherwise the checksums go in
        // 元数据描述信息.xml.
        write(pkg, mapping ? "archive.xml" : META, mapping ? "<root><title>固化档案</title>" + files + "</root>"
                : record(prop("title", "题名", "固化档案"), files.toString()));
        return pkg;
    }

    private ResultInfoDTO solidify(File pkg, String checkType, boolean mapping) {
        return check(pkg, "solidify", scheme(checkType), mapping ? MAPPING : null);
    }

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void autoCheckPicksMd5OrSm3PerFile(boolean mapping) {
        ResultInfoDTO ok = solidify(pkg("ok", mapping, new String[]{"a.pdf", MD5}, new String[]{"b.pdf", SM3}), "自动校验", mapping);
        assertTrue(ok.getSuccess(), ok.getErrorMessageList().toString());

        // Swapping 9 for 8 changes the digest so it no longer matches "abc", and the md5: prefix
        // selects MD5. c.pdf is listed but has no file in the package.
        ResultInfoDTO bad = solidify(pkg("bad", mapping, new String[]{"a.pdf", "md5:" + MD5.replace('9', '8')},
                new String[]{"b.pdf", SM3}, new String[]{"c.pdf", SM3}), "自动校验", mapping);
        // b.pdf passes, so only a.pdf and c.pdf are reported, in the order they are listed.
        assertEquals(List.of("《固化档案》的电子文件[a.pdf]被篡改。", "《固化档案》的电子文件[c.pdf]未在数据包中找到。"), bad.getErrorMessageList());
    }

    @Test
    void configuredStrategyChecksEveryFileWithThatAlgorithm() {
        ResultInfoDTO ok = solidify(pkg("ok", false, new String[]{"a.pdf", SM3}, new String[]{"b.pdf", SM3}), "sm3", false);
        assertTrue(ok.getSuccess(), ok.getErrorMessageList().toString());

        // Under the fixed sm3 strategy, the bare MD5 of the correct content is still reported as
        // tampered.
        ResultInfoDTO bad = solidify(pkg("bad", false, new String[]{"a.pdf", SM3}, new String[]{"b.pdf", MD5}), "sm3", false);
        assertEquals(List.of("《固化档案》的电子文件[b.pdf]被篡改。"), bad.getErrorMessageList());
    }

    @Test
    void sanMenChecksTheZipsInTheFoldersOfTheOriginalTextDirectory() throws Exception {
        // 原文目录 is written into dir, beside the package folder sm rather than inside it.
        File pkg = pkg("sm", false, new String[]{"a.pdf", MD5});
        // A plain file at the top of 原文目录; only the folders in it hold archives, and no message is
        // expected for it.
        write(dir, "原文目录/清单.txt", "x");
        // The archive holds "abd", while 数字摘要.txt holds the MD5 of "abc", so a mismatch is
        // expected.
        write(dir, "原文目录/件1/原文.zip", "abd");
        write(dir, "原文目录/件1/数字摘要.txt", MD5);
        List<String> paths = List.of(pkg.getPath());
        // Builds the context the plugin needs from the single package path, with no Validator run.
        FileHolderContext context = FileHolderContext.create(paths, ArchivalId2Path.create(paths), null, new ValidatorInfo());
        // The solidify item element taken from a scheme with checkType sm3, given to the plugin as
        // its configuration.
        Element element = DocumentHelper.parseText(scheme("sm3")).getRootElement().element("item");
        List<CheckFailInfo> infos = new SanMenSolidifyInformationValidityCheckPlugin()
                .check(element, new ElementHolder(element), "id", context, context.getFileHolderList().get(0)).getInfos();
        // Only the archive inside 件1 is reported; the message has no title prefix, unlike the
        // messages that go through Validator.
        assertEquals(List.of("电子文件[原文.zip]被篡改。"), infos.stream().map(CheckFailInfo::getMsg).collect(Collectors.toList()));
    }
}
