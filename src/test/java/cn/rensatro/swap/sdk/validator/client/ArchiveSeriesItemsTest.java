/*
 * Checks the four series-level items over several packages written by pack, first without a field
 * mapping and then with one. pack returns the mapping that report uses. arc and numbered keep only
 * the latest one in mapping, so every package in one report is built with the same field list.
 */
package cn.rensatro.swap.sdk.validator.client;

import cn.rensatro.swap.sdk.validator.common.dto.OneCheckArchiveReportDTO;
import cn.rensatro.swap.sdk.validator.common.dto.ResultInfoDTO;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * standard、repetition、continuity、consistency：在一批档案包上检测，报告为第一个包的结果，两种元数据模式。
 */
class ArchiveSeriesItemsTest {

    /**
     * Item codes checked one by one in passesAnOrderlySeries.
     */
    private static final String[] CODES = {"standard", "repetition", "continuity", "consistency"};

    /**
     * Builds the continuity item from two key rules. The expected messages show that archivalKey
     * "true" checks both archival ids and piece numbers, while "false" leaves only piece numbers.
     */
    private static String continuity(String archivalKey) {
        return item("continuity", "complete", "<rule attrName=\"archival_id\" field=\"archival_id\" key=\"" + archivalKey + "\"/>",
                "<rule attrName=\"item_code\" field=\"piece_no\" key=\"true\"/>");
    }

    /**
     * The standard rule names fonds_id, year and a four-digit serial split on hyphens. In
     * reportsWrongNumberDuplicateGapAndOtherFonds, only the package whose year disagrees with its
     * archival id fails it.
     */
    private static final String SCHEME = scheme(
            item("standard", "real", "<rule attrName=\"archival_id\" attrDisplayName=\"全宗号-年度-流水号\""
                    + " fields=\"fonds_id-year-special_serial_no\" split=\"-,-\" special_serial_no_length=\"4\"/>"),
            item("repetition", "real", "<property code=\"archival_id\" name=\"档号\"/>"),
            continuity("true"),
            item("consistency", "real", "<property code=\"fonds_id\" field=\"fonds_id\" state=\"true\"/>"));

    @TempDir
    File dir;

    private String mapping;

    /**
     * The directory name carries mapped, e.g. "btrue", so both modes can share dir. Serial 2
     * becomes archival id X001-2020-0002 and piece 2, while year is set separately and may
     * disagree with the id.
     */
    private File arc(String name, boolean mapped, int serial, String year) {
        File pkg = new File(dir, name + mapped);
        mapping = pack(pkg, mapped, "", "title", "题名", "题" + name, "archival_id", "档号", String.format("X001-2020-%04d", serial),
                "piece_no", "件号", String.valueOf(serial), "fonds_id", "全宗号", "X001", "year", "年度", year);
        return pkg;
    }

    @Test
    void passesAnOrderlySeries() {
        for (boolean mapped : new boolean[]{false, true}) {
            // Packages are passed out of order, b before a, so continuity must pass regardless of
            // list order.
            OneCheckArchiveReportDTO report = report(Arrays.asList(arc("b", mapped, 2, "2020"), arc("a", mapped, 1, "2020")),
                    SCHEME, mapping, "X001");
            for (String code : CODES) {
                assertTrue(result(report, code).getSuccess(), code + " " + result(report, code).getErrorMessageList());
            }
        }
    }

    @Test
    void reportsWrongNumberDuplicateGapAndOtherFonds() {
        for (boolean mapped : new boolean[]{false, true}) {
            // f has year 2021 but id X001-2020-0003, and h repeats that id. g, with serial 1,
            // leaves 2 missing, and fonds X009 differs from every package's X001.
            File f = arc("f", mapped, 3, "2021");
            File g = arc("g", mapped, 1, "2020");
            File h = arc("h", mapped, 3, "2020");
            OneCheckArchiveReportDTO report = report(Arrays.asList(f, g, h), SCHEME, mapping, "X009");
            assertEquals("[《题f》档号规则不符合规范，正确的档号规则：[全宗号-年度-流水号]]", result(report, "standard").getErrorMessageList().toString());
            // The duplicate message names h before f, even though f comes first in the list.
            assertEquals("[《题h》和《题f》的档号重复。]", result(report, "repetition").getErrorMessageList().toString());
            assertEquals(Arrays.asList(" 档号【X001-2020-0001】 与 档号【X001-2020-0003】 之间存在缺号，请检查后及时调整",
                    " 件号【1】 与 件号【3】 之间存在缺号，请检查后及时调整"), result(report, "continuity").getErrorMessageList());
            assertEquals("[该档案的全宗号与档案馆传入的全宗号【X009】不一致，请确认后进行调整]",
                    result(report, "consistency").getErrorMessageList().toString());

            // 只按件号检测连续性
            report = report(Arrays.asList(f, g), scheme(continuity("false")), mapping, null);
            assertEquals(Collections.singletonList(" 件号【1】 与 件号【3】 之间存在缺号，请检查后及时调整"),
                    result(report, "continuity").getErrorMessageList());
        }
    }

    private File numbered(String name, boolean mapped, String archivalId, String piece) {
        File pkg = new File(dir, name + mapped);
        // archivalId may be null, which yields a package without an archival id.
        mapping = pack(pkg, mapped, "", "title", "题名", "题" + name, "archival_id", "档号", archivalId, "piece_no", "件号", piece,
                "fonds_id", "全宗号", "X(1)", "year", "年度", "2020");
        return pkg;
    }

    @Test
    void toleratesMissingOrPlainNumbersAndTakesFieldValuesLiterally() {
        for (boolean mapped : new boolean[]{false, true}) {
            // 缺档号的档案不中断连续性检测
            List<File> series = Arrays.asList(numbered("m3", mapped, "X(1)-2020-0003", "3"), numbered("m0", mapped, null, "2"),
                    numbered("m1", mapped, "X(1)-2020-0001", "1"));
            OneCheckArchiveReportDTO report = report(series, SCHEME, mapping, null);
            assertEquals(Arrays.asList(" 档号【X(1)-2020-0001】 与 档号【X(1)-2020-0003】 之间存在缺号，请检查后及时调整",
                    " 件号【1】 与 件号【3】 之间存在缺号，请检查后及时调整"), result(report, "continuity").getErrorMessageList());
            // 全宗号中的括号按原样匹配
            assertTrue(result(report, "standard").getSuccess(), result(report, "standard").getErrorMessageList().toString());
            // 档号无连字符时只按件号检测
            report = report(Arrays.asList(numbered("p3", mapped, "A3", "3"), numbered("p1", mapped, "A1", "1")),
                    scheme(continuity("false")), mapping, null);
            assertEquals(Collections.singletonList(" 件号【1】 与 件号【3】 之间存在缺号，请检查后及时调整"),
                    result(report, "continuity").getErrorMessageList());
        }
    }

    @Test
    void consistencyReportsAnArchiveWithoutTheFondsField() {
        // Only a title is written, with no fonds_id field, and no mapping is passed to report.
        File a = new File(dir, "na");
        pack(a, false, "", "title", "题名", "甲");
        assertEquals("[该档案的全宗号与档案馆传入的全宗号【X001】不一致，请确认后进行调整]",
                result(report(Collections.singletonList(a), SCHEME, null, "X001"), "consistency").getErrorMessageList().toString());
    }

    @Test
    void consistencyWithoutRecordNumberComparesTheSchemeField() {
        // The consistency rule reads the qzh field and no fonds number is passed, yet two packages
        // that share Z123 must pass.
        String scheme = scheme(item("consistency", "real", "<property code=\"fonds_id\" field=\"qzh\" state=\"true\"/>"));
        File a = new File(dir, "qa");
        pack(a, false, "", "title", "题名", "甲", "qzh", "全宗号", "Z123");
        File b = new File(dir, "qb");
        pack(b, false, "", "title", "题名", "乙", "qzh", "全宗号", "Z123");
        ResultInfoDTO consistency = result(report(Arrays.asList(a, b), scheme, null, null), "consistency");
        assertTrue(consistency.getSuccess(), consistency.getErrorMessageList().toString());
    }
}
