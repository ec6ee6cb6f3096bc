/*
 * Compares and prints data sets for checks and logs, reading a copy so the caller's data set stays
 * readable. Comparison turns each data set into a list of text lines: a header of sorted
 * lower-case column names, followed by the sorted row texts. The two lists are then compared.
 * normalize decides how each value is written, which is what makes equal numbers, dates and empty
 * values match.
 */
package kd.fi.gl.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringJoiner;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 数据集的比较与打印。都读数据集的副本，传入的数据集仍可继续读取。
 */
public class DataSetHelper {

    private static final Log LOG = LogFactory.getLog(DataSetHelper.class);

    private DataSetHelper() {
    }

    /**
     * 两个数据集的列（不分大小写）与行（不计顺序）是否相同；数值按大小比较
     */
    public static boolean compare(DataSet ds1, DataSet ds2) {
        // Example: columns ID,Amt with rows (1, 1.50) and (2, 0) both become amt,id with rows 0|2
        // and 1.5|1, so they equal any data set with the same values in another row or column
        // order.
        return sortedRows(ds1, false).equals(sortedRows(ds2, false));
    }

    /**
     * 同 compare，但 null、空白文本与数值 0 视为同一个空值
     */
    public static boolean compareIgnoreEmpty(DataSet ds1, DataSet ds2) {
        return sortedRows(ds1, true).equals(sortedRows(ds2, true));
    }

    /**
     * 数据集的列名（可修改的新列表）
     */
    public static List<String> getDataSetCols(DataSet ds) {
        return new ArrayList<>(Arrays.asList(ds.getRowMeta().getFieldNames()));
    }

    /**
     * 打印数据集的全部行到日志
     */
    public static void logDataSet(String title, DataSet ds) {
        // The whole list is formatted into a single message, so every row ends up in one log line.
        LOG.info("{}{}", title, printDataSet(ds));
    }

    /**
     * 数据集各行的文本，每行形如 {列=值, ...}
     */
    public static List<String> printDataSet(DataSet ds) {
        List<String> result = new ArrayList<>();
        try (DataSet copy = ds.copy()) {
            String[] names = copy.getRowMeta().getFieldNames();
            for (Row row : copy) {
                StringJoiner text = new StringJoiner(", ", "{", "}");
                for (int i = 0; i < names.length; i++) {
                    text.add(names[i] + "=" + row.get(i));
                }
                result.add(text.toString());
            }
        }
        return result;
    }

    /**
     * 首行为排好序的列名，其后为排好序的各行文本（列按列名顺序）
     */
    private static List<String> sortedRows(DataSet ds, boolean ignoreEmpty) {
        List<String> rows = new ArrayList<>();
        try (DataSet copy = ds.copy()) {
            String[] names = copy.getRowMeta().getFieldNames();
            // Lower-casing and sorting the names makes column case and order irrelevant, and
            // values are then read by these lower-cased names.
            String[] sortedNames = Arrays.stream(names).map(n -> n.toLowerCase(Locale.ROOT)).sorted()
                    .toArray(String[]::new);
            for (Row row : copy) {
                StringJoiner text = new StringJoiner("|");
                for (String name : sortedNames) {
                    text.add(normalize(row.get(name), ignoreEmpty));
                }
                rows.add(text.toString());
            }
            // Rows are sorted before the header is inserted at index 0, so row order does not
            // matter and the header stays first.
            Collections.sort(rows);
            rows.add(0, String.join("|", sortedNames));
        }
        return rows;
    }

    private static String normalize(Object value, boolean ignoreEmpty) {
        if (value instanceof Number) {
            // Going through the BigDecimal text makes 1, 1.0 and 1.00 all print as 1, and 0.00 as
            // 0. When empty values are ignored, any zero becomes the empty text, just as null
            // does.
            BigDecimal number = new BigDecimal(value.toString());
            if (ignoreEmpty && number.signum() == 0) {
                return "";
            }
            return number.signum() == 0 ? "0" : number.stripTrailingZeros().toPlainString();
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        if (value == null) {
            return ignoreEmpty ? "" : "null";
        }
        String text = value.toString();
        return ignoreEmpty ? text.trim() : text;
    }
}
