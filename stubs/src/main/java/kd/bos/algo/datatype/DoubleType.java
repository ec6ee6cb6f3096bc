/* Stand-in for the platform's data-set field type of Double values. */
package kd.bos.algo.datatype;

import kd.bos.algo.DataType;

public class DoubleType extends DataType {

    private static final long serialVersionUID = 1L;

    public DoubleType() {
        super("Double", Double.class, "DOUBLE");
    }
}
