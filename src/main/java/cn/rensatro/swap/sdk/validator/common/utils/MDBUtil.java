/*
 * Exports every user table of an Access file into one GBK text file, row by row. Values go through
 * DbfWriterAndReadUtil.cellText, so they read the same as in the dbf export.
 */
package cn.rensatro.swap.sdk.validator.common.utils;

import cn.hutool.core.io.FileUtil;

import com.healthmarketscience.jackcess.Column;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.Row;
import com.healthmarketscience.jackcess.Table;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Access（mdb）文件读取工具类。
 * 内容导出为文本，格式与 DbfWriterAndReadUtil 及 FileContentConsistencyCheckPlugin 对 Excel 的导出相同（GBK 编码）
 */
public class MDBUtil {

    /**
     * 以只读方式打开 mdb，按表名顺序导出全部用户表：每表不写表头，按行顺序、列顺序拼接各值，无分隔符，空值不输出。
     * 只能打开未加密的文件，user、password 不参与打开
     */
    public static void resolverMdb(String mdb, String user, String password, String outFile) throws IOException {
        // Opening read-only leaves the source file unchanged. Both the database and the writer
        // close when the loop ends or throws.
        try (Database db = new DatabaseBuilder(new File(mdb)).setReadOnly(true).open();
             BufferedWriter writer = FileUtil.getWriter(outFile, Charset.forName("GBK"), false)) {
            for (String tableName : db.getTableNames()) {
                Table table = db.getTable(tableName);
                for (Row row : table) {
                    StringBuilder sb = new StringBuilder();
                    for (Column column : table.getColumns()) {
                        // Values are looked up by each column's name, in the table's column order,
                        // so output order follows the table definition rather than the row map.
                        Object value = row.get(column.getName());
                        if (value != null) {
                            sb.append(DbfWriterAndReadUtil.cellText(value));
                        }
                    }
                    // No separator is written between rows or between tables.
                    writer.write(sb.toString());
                }
            }
        }
    }
}
