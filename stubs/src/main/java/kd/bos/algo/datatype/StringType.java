/* Stand-in for the platform's data-set field type of String values. */
package kd.bos.algo.datatype;

import kd.bos.algo.DataType;

public class StringType extends DataType {

    private static final long serialVersionUID = 1L;

    public StringType() {
        super("String", String.class, "VARCHAR");
    }
}
