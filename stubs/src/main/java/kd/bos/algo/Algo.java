/*
 * Stand-in for the platform's data-set engine entry: data sets built from rows or a JDBC result,
 * and the cache of data sets (kept in memory under ids "datasetcache-N" until removed).
 */
package kd.bos.algo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.algo.dataset.AlgoSql;
import kd.bos.algo.dataset.RowsDataSet;

public class Algo {

    private static final Map<String, DataSet> CACHED = new ConcurrentHashMap<>();
    private static final AtomicLong CACHE_SEQ = new AtomicLong();

    private final String name;

    private Algo(String name) {
        this.name = name;
    }

    public static Algo create(String name) {
        return new Algo(name);
    }

    public static AlgoContext newContext() {
        return () -> {
        };
    }

    /** Keeps the rows in the cache of data sets under a new id. */
    static CachedDataSet cache(DataSet rows) {
        String cacheId = "datasetcache-" + CACHE_SEQ.incrementAndGet();
        CACHED.put(cacheId, rows);
        return () -> cacheId;
    }

    /** The cached data set of the id, or null when none is cached under it. */
    public static CachedDataSet getCacheDataSet(String cacheId) {
        return CACHED.containsKey(cacheId) ? () -> cacheId : null;
    }

    /** Drops the cached data set of the id (nothing when none is cached under it). */
    public static void removeCacheDataSet(String cacheId) {
        DataSet removed = CACHED.remove(cacheId);
        if (removed != null) {
            removed.close();
        }
    }

    public String getName() {
        return name;
    }

    public DataSet createDataSet(ResultSet rs) {
        try {
            return AlgoSql.read(rs, null, null);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public DataSet createDataSet(Iterator<Object[]> rows, RowMeta rowMeta) {
        List<Object[]> list = new ArrayList<>();
        rows.forEachRemaining(list::add);
        return new RowsDataSet(rowMeta, list);
    }

    public DataSetBuilder createDataSetBuilder(RowMeta rowMeta) {
        List<Object[]> rows = new ArrayList<>();
        return new DataSetBuilder() {
            @Override
            public DataSetBuilder append(Object[] values) {
                Object[] row = new Object[rowMeta.getFieldCount()];
                for (int i = 0; i < row.length && i < values.length; i++) {
                    row[i] = AlgoSql.convert(values[i], rowMeta.getDataType(i));
                }
                rows.add(row);
                return this;
            }

            @Override
            public DataSet build() {
                return new RowsDataSet(rowMeta, new ArrayList<>(rows));
            }
        };
    }
}
