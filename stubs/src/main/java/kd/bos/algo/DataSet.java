/*
 * Stand-in for the platform's data set: rows in memory with a RowMeta, read once by hasNext/next
 * or a for-each. The relational operations give new data sets; here they are run by H2 on the
 * rows (kd.bos.algo.dataset.AlgoSql), and a derived data set stays usable after its source closes.
 */
package kd.bos.algo;

import java.util.Iterator;
import java.util.Map;

public interface DataSet extends Iterable<Row>, Iterator<Row>, AutoCloseable {

    RowMeta getRowMeta();

    @Override
    Iterator<Row> iterator();

    @Override
    void close();

    /** Whether no row is left to read. */
    boolean isEmpty();

    /** A new data set of the rows left to read; this one stays as it is. */
    DataSet copy();

    DataSet union(DataSet other);

    DataSet union(DataSet[] others);

    JoinDataSet join(DataSet other);

    JoinDataSet join(DataSet other, JoinType type);

    JoinDataSet leftJoin(DataSet other);

    /** Comma-separated items, each "expression" or "expression [as] alias". */
    DataSet select(String fields);

    DataSet select(String[] fields);

    DataSet addField(String expression, String alias);

    DataSet addFields(String[] expressions, String[] aliases);

    DataSet addNullField(String... fields);

    DataSet removeFields(String... fields);

    DataSet filter(String expression);

    /** A filter whose names found in params stand for their values (a collection for "in"). */
    DataSet filter(String expression, Map<String, Object> params);

    DataSet filter(FilterFunction function);

    DataSet map(MapFunction function);

    GroupbyDataSet groupBy(String[] fields);

    GroupbyDataSet groupBy();

    /** Items "field" or "field desc". */
    DataSet orderBy(String[] fields);

    DataSet distinct();

    DataSet top(int count);

    DataSet limit(int count);

    DataSet limit(int start, int count);

    /** How many rows have a value in the field (distinct values only when distinct is set). */
    int count(String field, boolean distinct);

    /** Keeps the rows left to read in the cache of data sets (Algo) under a new id. */
    default CachedDataSet cache(CacheHint hint) {
        return Algo.cache(copy());
    }
}
