/* Stand-in for the platform's data-set field type of Date values. */
package kd.bos.algo.datatype;

import kd.bos.algo.DataType;

public class DateType extends DataType {

    private static final long serialVersionUID = 1L;

    public DateType() {
        super("Date", java.util.Date.class, "TIMESTAMP");
    }
}
