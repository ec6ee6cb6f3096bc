/* Stand-in for the platform's data-set field type of Integer values. */
package kd.bos.algo.datatype;

import kd.bos.algo.DataType;

public class IntegerType extends DataType {

    private static final long serialVersionUID = 1L;

    public IntegerType() {
        super("Integer", Integer.class, "INTEGER");
    }
}
