/* Stand-in for the platform's sharding filter operators; only equality is used here. */
package kd.bos.xdb.sharding.sql;

public enum FilterType {
    eq
}
