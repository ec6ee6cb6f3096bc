/* Stand-in for the platform's data set: the rows in memory, relational work handed to AlgoSql. */
package kd.bos.algo.dataset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.FilterFunction;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public class RowsDataSet implements DataSet {

    private final RowMeta rowMeta;
    private final List<Object[]> rows;
    private int cursor;

    public RowsDataSet(RowMeta rowMeta, List<Object[]> rows) {
        this.rowMeta = rowMeta;
        this.rows = rows;
    }

    /** The rows left to read. */
    public List<Object[]> rows() {
        return rows.subList(cursor, rows.size());
    }

    @Override
    public RowMeta getRowMeta() {
        return rowMeta;
    }

    @Override
    public boolean hasNext() {
        return cursor < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return new PersistedArrayRow(rowMeta, rows.get(cursor++));
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public void close() {
        cursor = rows.size();
    }

    @Override
    public boolean isEmpty() {
        return !hasNext();
    }

    @Override
    public DataSet copy() {
        return new RowsDataSet(rowMeta, new ArrayList<>(rows()));
    }

    @Override
    public DataSet union(DataSet other) {
        return union(new DataSet[]{other});
    }

    @Override
    public DataSet union(DataSet[] others) {
        List<Object[]> all = new ArrayList<>(rows());
        for (DataSet other : others) {
            all.addAll(((RowsDataSet) other).rows());
        }
        return new RowsDataSet(rowMeta, all);
    }

    @Override
    public JoinDataSet join(DataSet other) {
        return join(other, JoinType.INNER);
    }

    @Override
    public JoinDataSet join(DataSet other, JoinType type) {
        return new AlgoSql.Join(this, (RowsDataSet) other, type);
    }

    @Override
    public JoinDataSet leftJoin(DataSet other) {
        return join(other, JoinType.LEFT);
    }

    @Override
    public DataSet select(String fields) {
        return select(AlgoSql.split(fields).toArray(new String[0]));
    }

    @Override
    public DataSet select(String[] fields) {
        return AlgoSql.select(this, Arrays.asList(fields), null, null, false, null);
    }

    @Override
    public DataSet addField(String expression, String alias) {
        return addFields(new String[]{expression}, new String[]{alias});
    }

    @Override
    public DataSet addFields(String[] expressions, String[] aliases) {
        List<String> items = new ArrayList<>(Arrays.asList(rowMeta.getFieldNames()));
        for (int i = 0; i < expressions.length; i++) {
            items.add(expressions[i] + " AS " + aliases[i]);
        }
        return AlgoSql.select(this, items, null, null, false, null);
    }

    @Override
    public DataSet addNullField(String... fields) {
        return addFields(Arrays.stream(fields).map(f -> "null").toArray(String[]::new), fields);
    }

    @Override
    public DataSet removeFields(String... fields) {
        List<String> removed = Arrays.stream(fields).map(String::toLowerCase).collect(Collectors.toList());
        return select(Arrays.stream(rowMeta.getFieldNames()).filter(f -> !removed.contains(f.toLowerCase()))
                .toArray(String[]::new));
    }

    @Override
    public DataSet filter(String expression) {
        return filter(expression, null);
    }

    @Override
    public DataSet filter(String expression, Map<String, Object> params) {
        return AlgoSql.select(this, Arrays.asList(rowMeta.getFieldNames()), expression, null, false, params);
    }

    @Override
    public DataSet filter(FilterFunction function) {
        List<Object[]> kept = new ArrayList<>();
        for (Object[] row : rows()) {
            if (function.test(new PersistedArrayRow(rowMeta, row))) {
                kept.add(row);
            }
        }
        return new RowsDataSet(rowMeta, kept);
    }

    @Override
    public DataSet map(MapFunction function) {
        List<Object[]> mapped = new ArrayList<>();
        for (Object[] row : rows()) {
            mapped.add(function.map(new PersistedArrayRow(rowMeta, row)));
        }
        return new RowsDataSet(function.getResultRowMeta(), mapped);
    }

    @Override
    public GroupbyDataSet groupBy(String[] fields) {
        return new AlgoSql.GroupBy(this, fields == null ? new String[0] : fields);
    }

    @Override
    public GroupbyDataSet groupBy() {
        return groupBy(new String[0]);
    }

    @Override
    public DataSet orderBy(String[] fields) {
        return AlgoSql.select(this, Arrays.asList(rowMeta.getFieldNames()), null, fields, false, null);
    }

    @Override
    public DataSet distinct() {
        return AlgoSql.select(this, Arrays.asList(rowMeta.getFieldNames()), null, null, true, null);
    }

    @Override
    public DataSet top(int count) {
        return limit(0, count);
    }

    @Override
    public DataSet limit(int count) {
        return limit(0, count);
    }

    @Override
    public DataSet limit(int start, int count) {
        List<Object[]> left = rows();
        int from = Math.min(Math.max(start, 0), left.size());
        return new RowsDataSet(rowMeta, new ArrayList<>(left.subList(from, Math.min(left.size(), from + Math.max(count, 0)))));
    }

    @Override
    public int count(String field, boolean distinct) {
        int index = rowMeta.getFieldIndex(field);
        java.util.stream.Stream<Object> values = rows().stream().map(r -> r[index]).filter(v -> v != null);
        return (int) (distinct ? values.distinct() : values).count();
    }

    @Override
    public String toString() {
        return rowMeta + " " + rows().stream().map(Arrays::toString).collect(Collectors.joining(", "));
    }
}
