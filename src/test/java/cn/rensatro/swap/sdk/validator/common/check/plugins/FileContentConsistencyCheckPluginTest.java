/*
 * Writes one small table as xlsx, dbf and mdb next to a package and runs the
 * file_content_consistency item on that package. tables puts the three files in the package's
 * parent folder. The test calls it twice with separate folders: once with identical data and once
 * with one changed mdb value.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import com.alibaba.excel.EasyExcel;
import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.Table;
import com.healthmarketscience.jackcess.TableBuilder;
import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * 内容一致性检测：同一张表写成 .xlsx、.dbf、.mdb 时一致；.mdb 改一行后报不一致
 */
class FileContentConsistencyCheckPluginTest {

    @TempDir
    File tmp;

    /**
     * One shared value for every date column, so dates alone cannot cause a mismatch.
     */
    private static final Date DAY = new GregorianCalendar(2024, 0, 5).getTime();

    /** 在 dir/pkg 旁写三种表（插件查检测包目录的上级目录），mdb 第二行数量为 mdbQty；返回检测包目录 */
    private File tables(String dir, double mdbQty) throws Exception {
        // Each call gets its own folder, so the tables of the two runs never sit side by side
        // under the same parent.
        File pkg = new File(tmp, dir + "/pkg");
        write(pkg, META, record(prop("title", "题名", "台账")));
        File parent = pkg.getParentFile();
        List<List<String>> head = Arrays.asList(Collections.singletonList("名称"), Collections.singletonList("数量"),
                Collections.singletonList("日期"));
        EasyExcel.write(new File(parent, "台账.xlsx")).head(head).sheet("台账")
                .doWrite(Arrays.asList(Arrays.asList("张三", 12, DAY), Arrays.asList("李四", 3.5, DAY)));
        // GBK is passed so the Chinese names fit in the DBF character fields. The DBF columns have
        // ASCII names, while the xlsx and mdb use Chinese headers, and the same-data run still
        // expects no message.
        try (DBFWriter dbf = new DBFWriter(new FileOutputStream(new File(parent, "台账.dbf")), Charset.forName("GBK"))) {
            dbf.setFields(new DBFField[]{new DBFField("NAME", DBFDataType.CHARACTER, 20),
                    new DBFField("QTY", DBFDataType.NUMERIC, 10, 2), new DBFField("DAY", DBFDataType.DATE)});
            // The values match the xlsx rows but differ in type: 12 is an Integer in the xlsx, a
            // BigDecimal here and a Double in the mdb.
            dbf.addRecord(new Object[]{"张三", new BigDecimal("12"), DAY});
            dbf.addRecord(new Object[]{"李四", new BigDecimal("3.5"), DAY});
        }
        try (Database db = DatabaseBuilder.create(Database.FileFormat.V2000, new File(parent, "台账.mdb"))) {
            Table table = new TableBuilder("台账").addColumn(new ColumnBuilder("名称", DataType.TEXT))
                    .addColumn(new ColumnBuilder("数量", DataType.DOUBLE))
                    .addColumn(new ColumnBuilder("日期", DataType.SHORT_DATE_TIME)).toTable(db);
            table.addRow("张三", 12.0, DAY);
            // mdbQty 3.5 repeats the other files' row, while 4.5 makes the mdb differ in a single
            // cell.
            table.addRow("李四", mdbQty, DAY);
        }
        return pkg;
    }

    @Test
    void sameRowsAgreeChangedRowDoesNot() throws Exception {
        String xml = scheme(item("file_content_consistency", "custom"));
        // Identical data in all three formats gives an empty error list.
        assertEquals(Collections.emptyList(), check(tables("same", 3.5), "file_content_consistency", xml, null).getErrorMessageList());

        // 以先取到的文件（此处为 xlsx）为基准逐一比较，改过的 mdb 与它不一致
        assertEquals(Collections.singletonList("台账.xlsx 与 台账.mdb 内容不一致"),
                check(tables("changed", 4.5), "file_content_consistency", xml, null).getErrorMessageList());
    }
}
