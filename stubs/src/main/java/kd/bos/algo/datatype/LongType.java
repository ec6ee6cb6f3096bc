/* Stand-in for the platform's data-set field type of Long values. */
package kd.bos.algo.datatype;

import kd.bos.algo.DataType;

public class LongType extends DataType {

    private static final long serialVersionUID = 1L;

    public LongType() {
        super("Long", Long.class, "BIGINT");
    }
}
