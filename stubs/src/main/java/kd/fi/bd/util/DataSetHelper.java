/*
 * Replacement of the base-data module's data-set helpers used to check and trace queries: rows
 * printed as text, and two data sets compared by their field names and their rows (in any order).
 * Every method reads a copy, so the caller's data sets stay readable.
 */
package kd.fi.bd.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class DataSetHelper {

    private static final Log LOG = LogFactory.getLog(DataSetHelper.class);

    /** One text per row, "name=value" pairs in field order. */
    public static List<String> printDataSet(DataSet dataSet) {
        String[] names = dataSet.getRowMeta().getFieldNames();
        List<String> rows = new ArrayList<>();
        try (DataSet copy = dataSet.copy()) {
            for (Row row : copy) {
                StringBuilder text = new StringBuilder("{");
                for (int i = 0; i < names.length; i++) {
                    text.append(i == 0 ? "" : ", ").append(names[i]).append('=').append(row.get(i));
                }
                rows.add(text.append('}').toString());
            }
        }
        return rows;
    }

    public static void logDataSet(String title, DataSet dataSet) {
        LOG.info("{}{}", title, printDataSet(dataSet));
    }

    /** True when both have the same field names and the same rows; numbers compare by value. */
    public static boolean compare(DataSet ds1, DataSet ds2) {
        return fields(ds1).equals(fields(ds2)) && rows(ds1, false).equals(rows(ds2, false));
    }

    /** As compare, but a null value and an empty text count as the same value. */
    public static boolean compareIgnoreEmpty(DataSet ds1, DataSet ds2) {
        return fields(ds1).equals(fields(ds2)) && rows(ds1, true).equals(rows(ds2, true));
    }

    private static List<String> fields(DataSet dataSet) {
        List<String> names = new ArrayList<>();
        for (String name : dataSet.getRowMeta().getFieldNames()) {
            names.add(name.toLowerCase(Locale.ROOT));
        }
        Collections.sort(names);
        return names;
    }

    /** Each row as its values in the order of the sorted field names, the rows sorted. */
    private static List<String> rows(DataSet dataSet, boolean ignoreEmpty) {
        List<String> names = fields(dataSet);
        List<String> rows = new ArrayList<>();
        try (DataSet copy = dataSet.copy()) {
            for (Row row : copy) {
                Object[] values = new Object[names.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = normalize(row.get(names.get(i)), ignoreEmpty);
                }
                rows.add(Arrays.toString(values));
            }
        }
        Collections.sort(rows);
        return rows;
    }

    private static Object normalize(Object value, boolean ignoreEmpty) {
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).stripTrailingZeros().toPlainString();
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        if (ignoreEmpty && value instanceof String && ((String) value).isEmpty()) {
            return null;
        }
        return value;
    }
}
