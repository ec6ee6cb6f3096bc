/*
 * Holds one voucher entry field's column name, set once and read through getAlias.
 */
package kd.fi.gl.bean;

/**
 * 凭证分录上的一个扩展字段：其在分录表中的列名
 */
public class EntryFieldInfo {

    private final String alias;

    public EntryFieldInfo(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }
}
