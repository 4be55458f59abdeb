/*
 * Checks the five metadata value items on packages that hold only metadata, written by
 * ValidatorTestSupport.pack either as 元数据描述信息.xml or as mapped 基本信息.xml. run packs a fixed set of
 * fields with the values given and always leaves memo (附注) unset, then runs SCHEME. The other
 * tests build schemes with a single item. The assertions compare whole message strings, so they
 * pin the validator's exact wording and order.
 */
package cn.rensatro.swap.sdk.validator.client;

import cn.rensatro.swap.sdk.validator.common.dto.OneCheckArchiveReportDTO;
import cn.rensatro.swap.sdk.validator.common.dto.ResultInfoDTO;

import java.io.File;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * required、length、regex、range、special 在两种元数据模式下对合格包通过、对有错包报出错误；包中没有的项（附注）不检测。
 */
class MetadataItemsTest {

    /**
     * secret must not be empty. title may have at most 4 characters. year must match \d{4}, and
     * date must have the form yyyy-MM-dd. secret must be one of the listed values, and so must
     * memo, though it may be null. remark and memo must not contain the listed characters. memo is
     * never written, so its rules are expected to produce no message.
     */
    private static final String SCHEME = scheme(
            item("required", "complete", "<property code=\"secret\" nullAble=\"false\"/>"),
            item("length", "real", "<property code=\"title\" name=\"题名\" maxLength=\"4\"/>"),
            item("regex", "real", "<typeProperty code=\"year\" name=\"年度\" type=\"string\"><c typeRegex=\"\\d{4}\"/></typeProperty>",
                    "<typeProperty code=\"date\" name=\"日期\" type=\"date\"><c typeSimbol=\"==\" typeValue=\"yyyy-MM-dd\"/></typeProperty>"),
            item("range", "real", "<property code=\"secret\" allowedValues=\"1-公开,2-内部\"/>",
                    "<property code=\"memo\" allowedValues=\"1-公开\" allowNull=\"true\"/>"),
            item("special", "real", "<property code=\"remark\" name=\"备注\" character=\"#,%\"/>",
                    "<property code=\"memo\" name=\"附注\" character=\"#\"/>"));

    @TempDir
    File dir;

    /**
     * memo is passed as null, so pack leaves it out of the package, while the mapped mode still
     * maps it to an XPath that finds nothing.
     */
    private OneCheckArchiveReportDTO run(String name, boolean mapped, String title, String secret, String year, String date, String remark) {
        File pkg = new File(dir, name);
        String mapping = pack(pkg, mapped, "", "title", "题名", title, "secret", "密级", secret, "year", "年度", year,
                "date", "日期", date, "remark", "备注", remark, "memo", "附注", null);
        // One package and no record number.
        return report(Collections.singletonList(pkg), SCHEME, mapping, null);
    }

    @Test
    void passesAGoodPackageInBothModes() {
        for (boolean mapped : new boolean[]{false, true}) {
            // Each value fits: 通知 has 2 characters (at most 4), 公开 is in range, 2020 has four
            // digits, the date has the required form, and 无 contains no listed character.
            OneCheckArchiveReportDTO report = run("ok" + mapped, mapped, "通知", "公开", "2020", "2020-05-01", "无");
            for (String code : new String[]{"required", "length", "regex", "range", "special"}) {
                ResultInfoDTO r = result(report, code);
                assertTrue(r.getSuccess(), code + " " + r.getErrorMessageList());
            }
        }
    }

    @Test
    void reportsEachFaultInBothModes() {
        for (boolean mapped : new boolean[]{false, true}) {
            // The title has 7 characters (more than 4). The empty secret fails both required and
            // range. 20a0 fails \d{4}, the date uses slashes, and 5%# contains both listed
            // characters.
            OneCheckArchiveReportDTO report = run("bad" + mapped, mapped, "关于会议的通知", "", "20a0", "2020/05/01", "5%#");
            assertEquals("[《关于会议的通知》的必填项[密级]值为空。]", result(report, "required").getErrorMessageList().toString());
            // No minLength is set, so the lower bound shows as [null].
            assertEquals("[《关于会议的通知》的字段[题名]长度:[7],设定的长度值区间为:[null]-[4],超出设定长度。]",
                    result(report, "length").getErrorMessageList().toString());
            ResultInfoDTO regex = result(report, "regex");
            // Two messages are expected, for year and date; only the year message is compared
            // exactly.
            assertEquals(2, regex.getErrorMessageList().size(), regex.getErrorMessageList().toString());
            assertTrue(regex.getErrorMessageList().contains("《关于会议的通知》的[年度]格式要求:\\d{4},检测不通过。"));
            assertEquals("[《关于会议的通知》的[密级]值为:,值域为1-公开,2-内部,不在值域范围内,检测不通过。]",
                    result(report, "range").getErrorMessageList().toString());
            // The characters appear as [#, %], the configured order, although the value holds %
            // before #.
            assertEquals("[《关于会议的通知》的[备注]值含有特殊字符:[#, %],检测不通过。]", result(report, "special").getErrorMessageList().toString());
        }
    }

    @Test
    void lengthReportsAValueShorterThanTheMinimum() {
        // 通知 has 2 characters, below the minimum of 3, so the message says it is too short.
        String scheme = scheme(item("length", "real", "<property code=\"title\" name=\"题名\" minLength=\"3\" maxLength=\"8\"/>"));
        File pkg = new File(dir, "short");
        pack(pkg, false, "", "title", "题名", "通知");
        assertEquals("[《通知》的字段[题名]长度:[2],设定的长度值区间为:[3]-[8],低于设定长度。]",
                check(pkg, "length", scheme, null).getErrorMessageList().toString());
    }

    @Test
    void regexGreaterThanPassesOnlyGreaterValues() {
        // &gt; is the XML escape for >, since the builders insert text unescaped.
        String scheme = scheme(item("regex", "real",
                "<typeProperty code=\"ys\" name=\"页数\" type=\"int\"><c typeSimbol=\"&gt;\" typeValue=\"20\"/></typeProperty>"));
        File more = new File(dir, "more");
        // 25 > 20 passes, while 12 below fails with a message naming 20, 12 and >.
        pack(more, false, "", "title", "题名", "多", "ys", "页数", "25");
        assertTrue(check(more, "regex", scheme, null).getSuccess());
        File fewer = new File(dir, "fewer");
        pack(fewer, false, "", "title", "题名", "少", "ys", "页数", "12");
        assertEquals("[《少》的[页数]的格式校验:您输入条件内容为:《20》,原文数值为:《12》,校验符号:《>》;两者不匹配,检测不通过。]",
                check(fewer, "regex", scheme, null).getErrorMessageList().toString());
    }

    @Test
    void regexDateRejectsTextAfterTheDate() {
        File pkg = new File(dir, "trailing");
        // A valid date followed by 号 must still fail, so the date rule needs the whole value to
        // match, not just a prefix.
        pack(pkg, false, "", "title", "题名", "尾", "date", "日期", "2020-05-01号");
        assertEquals("[《尾》的[日期]的格式校验:您输入条件内容为:《yyyy-MM-dd》,原文数值为:《2020-05-01号》,校验符号:《==》;两者不匹配,检测不通过。]",
                check(pkg, "regex", SCHEME, null).getErrorMessageList().toString());
    }
}
