/*
 * Replacement of the base-data module's data-set merger: the rows of several data sets one after
 * the other in one data set. With AUTO_FILL_MISSING_COLUMNS the columns are those of all the sets
 * (in the order first met) and a set lacking a column gives null there. The data sets are held in
 * memory here, with no limit on how many are open, so the merge threshold is never reached.
 */
package kd.fi.bd.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.fi.bd.enums.DataSetMergeMode;

public class DataSetMerger {

    private final DataSetMergeMode mode;
    private DataSet merged;

    public DataSetMerger(DataSetMergeMode mode) {
        this.mode = mode;
    }

    /** No limit on open data sets here: merging early is never needed. */
    public static boolean isExceedMergeThreshold() {
        return false;
    }

    public DataSetMerger merge(DataSet[] dataSets) {
        Set<String> columns = new LinkedHashSet<>();
        for (DataSet dataSet : dataSets) {
            columns.addAll(Arrays.asList(dataSet.getRowMeta().getFieldNames()));
        }
        String[] all = columns.toArray(new String[0]);
        for (DataSet dataSet : dataSets) {
            List<String> missing = new ArrayList<>(columns);
            missing.removeAll(Arrays.asList(dataSet.getRowMeta().getFieldNames()));
            if (!missing.isEmpty() && mode != DataSetMergeMode.AUTO_FILL_MISSING_COLUMNS) {
                throw new IllegalArgumentException("data sets differ in columns " + missing);
            }
            DataSet filled = missing.isEmpty() ? dataSet : dataSet.addNullField(missing.toArray(new String[0]));
            DataSet ordered = filled.select(all);
            merged = merged == null ? ordered : merged.union(ordered);
        }
        return this;
    }

    public DataSet finish() {
        return merged;
    }
}
