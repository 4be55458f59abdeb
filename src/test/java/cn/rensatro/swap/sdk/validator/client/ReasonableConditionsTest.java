/*
 * Drives the reasonable item through six value conditions, one field-to-field comparison and the
 * serialMatch rule, on the same package in both metadata modes. scheme6 fills a scheme from the
 * values given. A good set and a bad set run against fixed fields: year 2020, date 2020-05-01,
 * start 2020-04-01, end 2020-06-01, archival_id X001-2020-0007 and piece_no 0007. The bad run
 * expects one message per rule, in scheme order.
 */
package cn.rensatro.swap.sdk.validator.client;

import cn.rensatro.swap.sdk.validator.common.dto.ResultInfoDTO;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * reasonable 的六种条件（与给定值或另一字段比较）与流水号/件号一致（serialMatch），两种元数据模式。
 */
class ReasonableConditionsTest {

    @TempDir
    File dir;

    /**
     * name and field both take the field code; directValue2 matters only for between and is empty
     * otherwise.
     */
    private static String cond(String field, String condition, String value1, String value2) {
        return "<property code=\"item\" name=\"" + field + "\" field=\"" + field + "\"><condition condition=\"" + condition
                + "\" directValue1=\"" + value1 + "\" directValue2=\"" + value2 + "\"/></property>";
    }

    /**
     * The order of the properties is equals, greate, less and between on year; then greateEquals
     * and lessEquals on date; then date less than targetField; then serialMatch. The expected
     * message list follows this order.
     */
    private static String scheme6(String eq, String gt, String lt, String from, String to, String ge, String le, String targetField,
                                  String pieceField) {
        return scheme(item("reasonable", "real", cond("year", "equals", eq, ""), cond("year", "greate", gt, ""),
                cond("year", "less", lt, ""), cond("year", "between", from, to), cond("date", "greateEquals", ge, ""),
                cond("date", "lessEquals", le, ""),
                "<property code=\"item\" name=\"date\" field=\"date\"><condition condition=\"less\" targetField=\"" + targetField + "\"/></property>",
                "<property code=\"serialMatch\" archival_field=\"archival_id\" piece_field=\"" + pieceField + "\" state=\"true\"/>"));
    }

    private ResultInfoDTO run(String name, boolean mapped, String checkXml) {
        File pkg = new File(dir, name);
        // The fixed values that every condition is measured against.
        String mapping = pack(pkg, mapped, "", "title", "题名", "通知", "archival_id", "档号", "X001-2020-0007",
                "piece_no", "件号", "0007", "year", "年度", "2020", "date", "日期", "2020-05-01",
                "start", "开始日期", "2020-04-01", "end", "结束日期", "2020-06-01");
        return check(pkg, "reasonable", checkXml, mapping);
    }

    @Test
    void eachConditionAndSerialMatchPassOrFail() {
        // Each rule holds: 2020 equals 2020, is above 2019 and below 2021, and lies between 2019
        // and 2021. 2020-05-01 is at least 2020-05-01 and at most 当前时间. The date is before end
        // 2020-06-01, and piece_no 0007 equals serial 0007.
        String good = scheme6("2020", "2019", "2021", "2019", "2021", "2020-05-01", "当前时间", "end", "piece_no");
        // Each rule is broken: year 2020 is not 2021, not above 2020, not below 2020, and not
        // between 2021 and 2022. The date is before 2020-05-02 and after 2020-04-30. It is not
        // before start 2020-04-01, and using year as the piece field gives 2020 against serial
        // 0007.
        String bad = scheme6("2021", "2020", "2020", "2021", "2022", "2020-05-02", "2020-04-30", "start", "year");
        for (boolean mapped : new boolean[]{false, true}) {
            ResultInfoDTO ok = run("ok" + mapped, mapped, good);
            assertTrue(ok.getSuccess(), ok.getErrorMessageList().toString());

            List<String> messages = run("bad" + mapped, mapped, bad).getErrorMessageList();
            String pre = "《通知》的的元数据合理性检验：您输入的条件及规则为：";
            String post = "，根据您的条件内容，《通知》的元数据项合理性不符合要求，检测不通过";
            // The field comparison message shows the value of start, 2020-04-01, not the field
            // name.
            assertEquals(Arrays.asList(pre + "year需要等于2021" + post, pre + "year需要>2020" + post, pre + "year需要<2020" + post,
                    pre + "year需要在2021和2022之间" + post, pre + "date需要>=2020-05-02" + post, pre + "date需要<=2020-04-30" + post,
                    pre + "date需要<2020-04-01" + post,
                    "《通知》的档号中流水号与件号一致性检验：档号中流水号为0007，件号为2020，两者不一致，检测不通过"), messages);
        }
    }
}
