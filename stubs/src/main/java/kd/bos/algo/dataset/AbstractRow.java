/* Stand-in for the platform's base row: reads by name through the row layout. */
package kd.bos.algo.dataset;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

public abstract class AbstractRow implements Row {

    protected final RowMeta rowMeta;

    protected AbstractRow(RowMeta rowMeta) {
        this.rowMeta = rowMeta;
    }

    @Override
    public RowMeta getRowMeta() {
        return rowMeta;
    }

    @Override
    public Object get(String field) {
        return get(rowMeta.getFieldIndex(field));
    }

    /** The values of the row in field order. */
    public abstract Object[] values();
}
