/*
 * Replacement of the base-data module's batch helper: splits a collection into batches (1000
 * elements unless the caller says otherwise, so that no "in" list grows without bound), runs the
 * caller's function on each batch in order and gathers the results.
 */
package kd.fi.bd.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import com.google.common.collect.Lists;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class BatchProcessUtil {

    private static final int BATCH_SIZE = 1000;

    /** The function's result for each batch, in batch order. */
    public static <T, R> List<R> batchProcess(Collection<T> data, Function<List<T>, R> function) {
        return batchProcess(BATCH_SIZE, data, function);
    }

    public static <T, R> List<R> batchProcess(int batchSize, Collection<T> data, Function<List<T>, R> function) {
        List<R> results = new ArrayList<>();
        for (List<T> batch : Lists.partition(new ArrayList<>(data), batchSize)) {
            results.add(function.apply(batch));
        }
        return results;
    }

    /**
     * The union of the data sets queried for each batch. An empty collection is queried as one
     * empty batch, so the result still has the columns of the query.
     */
    public static <T> DataSet batchQueryDataSet(Collection<T> data, Function<List<T>, DataSet> query) {
        return batchQueryDataSet(BATCH_SIZE, data, query);
    }

    public static <T> DataSet batchQueryDataSet(int batchSize, Collection<T> data, Function<List<T>, DataSet> query) {
        List<List<T>> batches = Lists.partition(new ArrayList<>(data), batchSize);
        if (batches.isEmpty()) {
            return query.apply(new ArrayList<>());
        }
        DataSet result = query.apply(batches.get(0));
        for (int i = 1; i < batches.size(); i++) {
            result = result.union(query.apply(batches.get(i)));
        }
        return result;
    }

    /** The rows queried for each batch, one after the other. */
    public static <T> DynamicObjectCollection batchQueryDynColl(Collection<T> data,
            Function<List<T>, DynamicObjectCollection> query) {
        DynamicObjectCollection result = null;
        for (List<T> batch : Lists.partition(new ArrayList<>(data), BATCH_SIZE)) {
            DynamicObjectCollection rows = query.apply(batch);
            if (result == null) {
                result = new DynamicObjectCollection(rows.getDynamicObjectType(), null);
            }
            result.addAll(rows);
        }
        return result == null ? new DynamicObjectCollection() : result;
    }
}
