/*
 * Replacement of the base-data module's data-set handler: merges data sets of the same columns,
 * read one after the other from an iterator, into one data set of the given row meta.
 */
package kd.fi.bd.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public class DataSetHandler {

    private DataSetHandler() {
    }

    /** The rows of every data set the iterator gives, in turn, under the row meta; each is closed once read. */
    public static DataSet merge(String algoKey, RowMeta rowMeta, Iterator<DataSet> dataSets) {
        List<Object[]> rows = new ArrayList<>();
        int count = rowMeta.getFieldCount();
        while (dataSets.hasNext()) {
            try (DataSet dataSet = dataSets.next()) {
                for (Row row : dataSet) {
                    Object[] values = new Object[count];
                    for (int i = 0; i < count; i++) {
                        values[i] = row.get(i);
                    }
                    rows.add(values);
                }
            }
        }
        return Algo.create(algoKey).createDataSet(rows.iterator(), rowMeta);
    }
}
