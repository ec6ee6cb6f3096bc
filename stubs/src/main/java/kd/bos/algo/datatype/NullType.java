/* Stand-in for the platform's data-set field type of Null values. */
package kd.bos.algo.datatype;

import kd.bos.algo.DataType;

public class NullType extends DataType {

    private static final long serialVersionUID = 1L;

    public NullType() {
        super("Null", Object.class, "VARCHAR");
    }
}
