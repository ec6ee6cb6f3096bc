/* Stand-in for the platform's row helpers: a row kept apart from its data set (a copy of its values). */
package kd.bos.algo;

import kd.bos.algo.dataset.PersistedArrayRow;

public class RowUtil {

    public static Row persist(Row row) {
        Object[] values = new Object[row.getRowMeta().getFieldCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = row.get(i);
        }
        return new PersistedArrayRow(row.getRowMeta(), values);
    }
}
