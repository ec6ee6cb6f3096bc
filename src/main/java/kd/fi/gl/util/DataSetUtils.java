/*
 * Collapses a data set to one row per distinct combination of its non-amount columns. BigDecimal
 * columns are summed and the others form the group key, and the result is selected back into the
 * input's column order.
 */
package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.RowMeta;
import kd.bos.algo.datatype.BigDecimalType;

/**
 * 数据集工具
 */
public class DataSetUtils {

    private DataSetUtils() {
    }

    /**
     * 按非金额列分组、金额（BigDecimal）列求和，列的顺序不变；没有金额列时原样返回
     */
    public static DataSet gainSumDataSet(DataSet dataSet) {
        RowMeta rowMeta = dataSet.getRowMeta();
        List<String> groupFields = new ArrayList<>(rowMeta.getFieldCount());
        List<String> sumFields = new ArrayList<>(rowMeta.getFieldCount());
        for (int i = 0; i < rowMeta.getFieldCount(); i++) {
            // Columns are split by data type alone, so any BigDecimal column is summed, whatever
            // it holds.
            if (rowMeta.getDataType(i) instanceof BigDecimalType) {
                sumFields.add(rowMeta.getField(i).getName());
            } else {
                groupFields.add(rowMeta.getField(i).getName());
            }
        }
        if (sumFields.isEmpty()) {
            return dataSet;
        }
        GroupbyDataSet groupBy = dataSet.groupBy(groupFields.toArray(new String[0]));
        for (String sumField : sumFields) {
            groupBy.sum(sumField);
        }
        // Example: rows (org 1, 10.00) and (org 1, 5.50) become the single row (org 1, 15.50).
        return groupBy.finish().select(getFields(dataSet));
    }

    /**
     * 数据集的列名
     */
    public static String[] getFields(DataSet dataSet) {
        return dataSet.getRowMeta().getFieldNames();
    }
}
