/* Stand-in for the platform's data-set field type of Timestamp values. */
package kd.bos.algo.datatype;

import kd.bos.algo.DataType;

public class TimestampType extends DataType {

    private static final long serialVersionUID = 1L;

    public TimestampType() {
        super("Timestamp", java.sql.Timestamp.class, "TIMESTAMP");
    }
}
