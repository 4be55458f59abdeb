/*
 * Flattens dbf records into one text file. readDbf walks the records and passes each non-null
 * value through cellText. MDBUtil in the same package calls cellText too, so both exports
 * normalise numbers and dates in the same way.
 */
package cn.rensatro.swap.sdk.validator.common.utils;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;

import com.linuxense.javadbf.DBFReader;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Date;

/**
 * dbf 文件读取工具类。
 * 内容导出为文本，格式与 FileContentConsistencyCheckPlugin 对 Excel 的导出相同：
 * 不写表头（字段名），按记录顺序逐行、按字段顺序逐列把值直接拼接，无任何行、列分隔符，空值不输出；
 * 每个值去掉首尾空白（空白值不输出），数字去掉末尾多余的0，日期及可解析为日期的文本统一为 yyyy-MM-dd
 */
public class DbfWriterAndReadUtil {

    /**
     * 按指定字符集读取 dbf（已删除的记录跳过），内容以同一字符集导出到 outFile
     */
    public static void readDbf(String dbf, String charset, String outFile) throws IOException {
        // Resources close in reverse order, writer first, so buffered text is flushed before the
        // input is released. The false flag makes the writer overwrite outFile rather than append
        // to it.
        try (InputStream in = new FileInputStream(dbf);
             DBFReader reader = new DBFReader(in, Charset.forName(charset));
             BufferedWriter writer = FileUtil.getWriter(outFile, Charset.forName(charset), false)) {
            Object[] row;
            while ((row = reader.nextRecord()) != null) {
                StringBuilder sb = new StringBuilder();
                for (Object value : row) {
                    if (value != null) {
                        sb.append(cellText(value));
                    }
                }
                // No line separator is written, so record boundaries disappear from the output.
                writer.write(sb.toString());
            }
        }
    }

    /**
     * 单元格值转为导出文本，与 Excel 导出一致：按 Excel 显示的写法取文本，再把可解析为日期的文本统一为 yyyy-MM-dd
     */
    static String cellText(Object value) {
        String text;
        if (value instanceof Date) {
            text = DateUtil.format((Date) value, "yyyy-MM-dd");
        } else if (value instanceof LocalDateTime) {
            text = DateUtil.format((LocalDateTime) value, "yyyy-MM-dd");
        } else if (value instanceof LocalDate) {
            text = value.toString();
        } else if (value instanceof Number) {
            // Going through the number's string form keeps its decimal value: 12.500 gives "12.5",
            // and a Double 1000.0 gives "1000" rather than "1E+3".
            text = new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        } else {
            text = value.toString().trim();
        }
        // 空白文本与 Excel 的空单元格一样不输出
        if (text.isEmpty()) {
            return text;
        }
        try {
            // Every non-empty text, numeric text included, is tried as a date. "2020-01-02
            // 10:30:00" becomes "2020-01-02", and text Hutool cannot parse throws and is returned
            // unchanged.
            return DateUtil.format(DateUtil.parse(text), "yyyy-MM-dd");
        } catch (Exception e) {
            return text;
        }
    }
}
