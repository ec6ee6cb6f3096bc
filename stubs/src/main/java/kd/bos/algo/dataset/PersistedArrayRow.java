/* Stand-in for the platform's row held in memory as an array of values. */
package kd.bos.algo.dataset;

import java.io.Serializable;
import java.util.Arrays;

import kd.bos.algo.RowMeta;

public class PersistedArrayRow extends AbstractRow implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object[] values;

    public PersistedArrayRow(RowMeta rowMeta, Object[] values) {
        super(rowMeta);
        this.values = values;
    }

    @Override
    public Object[] values() {
        return values;
    }

    @Override
    public Object get(int index) {
        return values[index];
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
