/* Stand-in for the platform's data-set field type of BigDecimal values. */
package kd.bos.algo.datatype;

import kd.bos.algo.DataType;

public class BigDecimalType extends DataType {

    private static final long serialVersionUID = 1L;

    public BigDecimalType() {
        super("BigDecimal", java.math.BigDecimal.class, "DECIMAL(38,10)");
    }
}
