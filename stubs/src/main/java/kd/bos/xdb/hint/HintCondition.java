/*
 * Stand-in for the platform's sharding hint condition: a column, an operator and a value that
 * would pick the shards of a table. There is no sharding here, so it is only kept and shown.
 */
package kd.bos.xdb.hint;

import kd.bos.xdb.sharding.sql.FilterType;

public class HintCondition {

    private final String field;
    private final String op;
    private final Object value;

    public HintCondition(String field, FilterType type, Object value) {
        this(field, "=", value);
    }

    public HintCondition(String field, String op, Object value) {
        this.field = field;
        this.op = op;
        this.value = value;
    }

    @Override
    public String toString() {
        return field + " " + op + " " + value;
    }
}
