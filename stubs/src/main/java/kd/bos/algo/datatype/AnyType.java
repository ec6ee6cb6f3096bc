/* Stand-in for the platform's data-set field type of Any values. */
package kd.bos.algo.datatype;

import kd.bos.algo.DataType;

public class AnyType extends DataType {

    private static final long serialVersionUID = 1L;

    public AnyType() {
        super("Any", Object.class, "JAVA_OBJECT");
    }
}
