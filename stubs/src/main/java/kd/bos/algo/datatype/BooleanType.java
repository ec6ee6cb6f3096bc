/* Stand-in for the platform's data-set field type of Boolean values. */
package kd.bos.algo.datatype;

import kd.bos.algo.DataType;

public class BooleanType extends DataType {

    private static final long serialVersionUID = 1L;

    public BooleanType() {
        super("Boolean", Boolean.class, "BOOLEAN");
    }
}
