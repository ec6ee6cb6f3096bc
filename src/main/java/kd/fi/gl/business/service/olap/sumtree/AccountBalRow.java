/*
 * One OLAP balance row, its values copied out of the data set row so that it can be kept.
 */
package kd.fi.gl.business.service.olap.sumtree;

import kd.bos.algo.Row;

/**
 * <p>
 * 科目余额行
 * </p >
 */
public class AccountBalRow {

    private final Object[] values;

    public AccountBalRow(Row row) {
        values = new Object[row.getRowMeta().getFieldCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = row.get(i);
        }
    }

    Object get(int index) {
        return values[index];
    }
}
