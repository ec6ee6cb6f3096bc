/*
 * Builds the account sum tree of an OLAP balance query: one node for each requested account long
 * number, placed under the nearest requested ancestor (long number segments are joined by '_').
 * A row added to the root is resolved to its account's long number through the row's org and
 * account master id and summed into every node whose long number is that one or an ancestor of it;
 * rows of accounts unknown to the org are left out. getAllData gives, node by node in long-number
 * order, one row per combination of the other dimensions: the dimensions, the account column
 * holding the node's long number, the summed measures and a level column (the number of segments).
 */
package kd.fi.gl.business.service.olap.sumtree;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.fi.gl.interfaces.service.olap.MeasureType;
import kd.fi.gl.report.accbalance.v2.collect.ISumNode;

/**
 * <p>
 * Olap余额科目汇总树
 * </p >
 */
public class OlapBalSumTreeFactory {

    private static final char SEPARATOR = '_';

    private final AccBalSumContext context;

    private final Set<String> longNums;

    public OlapBalSumTreeFactory(AccBalSumContext context, Set<String> longNums) {
        this.context = context;
        this.longNums = longNums;
    }

    /**
     * 创建汇总树的根节点
     */
    public ISumNode<AccountBalRow, DataSet> createRoot() {
        RowMeta meta = context.getRowMeta();
        int accountIdx = meta.getFieldIndex("account");
        int orgIdx = meta.getFieldIndex("org");
        boolean[] measures = new boolean[meta.getFieldCount()];
        for (int i = 0; i < measures.length; i++) {
            measures[i] = MeasureType.VALUE_NAMES.contains(meta.getField(i).getName());
        }
        Layout layout = new Layout(meta, accountIdx, orgIdx, measures);
        SumNode root = new SumNode(null, layout);
        // 父编码排在子编码之前，子节点总能挂到已建好的父节点下
        for (String longNum : new TreeSet<>(longNums)) {
            root.insert(new SumNode(longNum, layout));
        }
        return root;
    }

    private static boolean covers(String ancestor, String longNum) {
        return longNum.equals(ancestor)
                || longNum.length() > ancestor.length() && longNum.startsWith(ancestor)
                && longNum.charAt(ancestor.length()) == SEPARATOR;
    }

    private static final class Layout {
        private final RowMeta rowMeta;
        private final int accountIdx;
        private final int orgIdx;
        private final boolean[] measures;

        Layout(RowMeta rowMeta, int accountIdx, int orgIdx, boolean[] measures) {
            this.rowMeta = rowMeta;
            this.accountIdx = accountIdx;
            this.orgIdx = orgIdx;
            this.measures = measures;
        }
    }

    private final class SumNode implements ISumNode<AccountBalRow, DataSet> {

        private final String longNum;

        private final Layout layout;

        private final List<SumNode> children = new ArrayList<>(4);

        /**
         * 其他维度值 → 行（度量为汇总值）
         */
        private final Map<List<Object>, Object[]> sums = new LinkedHashMap<>(16);

        SumNode(String longNum, Layout layout) {
            this.longNum = longNum;
            this.layout = layout;
        }

        void insert(SumNode node) {
            for (SumNode child : children) {
                if (covers(child.longNum, node.longNum)) {
                    child.insert(node);
                    return;
                }
            }
            children.add(node);
        }

        @Override
        public void addData(AccountBalRow row) {
            Object org = row.get(layout.orgIdx);
            Object masterId = row.get(layout.accountIdx);
            String rowLongNum = context.getLongNum(org == null ? null : ((Number) org).longValue(),
                    masterId == null ? null : ((Number) masterId).longValue());
            if (rowLongNum != null) {
                route(row, rowLongNum);
            }
        }

        private void route(AccountBalRow row, String rowLongNum) {
            for (SumNode child : children) {
                if (covers(child.longNum, rowLongNum)) {
                    child.sum(row);
                    child.route(row, rowLongNum);
                }
            }
        }

        private void sum(AccountBalRow row) {
            int count = layout.measures.length;
            List<Object> key = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                if (!layout.measures[i] && i != layout.accountIdx) {
                    key.add(row.get(i));
                }
            }
            Object[] values = sums.computeIfAbsent(key, k -> {
                Object[] init = new Object[count];
                for (int i = 0; i < count; i++) {
                    init[i] = layout.measures[i] ? BigDecimal.ZERO : row.get(i);
                }
                init[layout.accountIdx] = longNum;
                return init;
            });
            for (int i = 0; i < count; i++) {
                Object value = row.get(i);
                if (layout.measures[i] && value != null) {
                    values[i] = ((BigDecimal) values[i]).add(new BigDecimal(value.toString()));
                }
            }
        }

        @Override
        public DataSet getAllData() {
            Field[] inFields = layout.rowMeta.getFields();
            Field[] fields = Arrays.copyOf(inFields, inFields.length + 1);
            fields[layout.accountIdx] = new Field(inFields[layout.accountIdx].getName(), DataType.StringType);
            fields[inFields.length] = new Field("level", DataType.IntegerType);
            DataSetBuilder builder = Algo.create("OlapBalSumTreeFactory").createDataSetBuilder(new RowMeta(fields));
            collect(builder);
            return builder.build();
        }

        private void collect(DataSetBuilder builder) {
            if (longNum != null) {
                int level = longNum.split(String.valueOf(SEPARATOR), -1).length;
                for (Object[] values : sums.values()) {
                    Object[] out = Arrays.copyOf(values, values.length + 1);
                    out[values.length] = level;
                    builder.append(out);
                }
            }
            for (SumNode child : children) {
                child.collect(builder);
            }
        }
    }
}
