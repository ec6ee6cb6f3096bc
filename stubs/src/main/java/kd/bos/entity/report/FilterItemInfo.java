/*
 * Stand-in for the platform's filter item of a report: a property name, its value (a plain value,
 * a DynamicObject, a collection of them or a set of ids) and a compare type. The typed getters
 * read the value: a DynamicObject gives its primary key, text is parsed, null gives the default.
 */
package kd.bos.entity.report;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

public class FilterItemInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String propName;
    private Object value;
    private final String compareType;

    public FilterItemInfo(String propName, Object value, String compareType) {
        this.propName = propName;
        this.value = value;
        this.compareType = compareType;
    }

    public String getPropName() {
        return propName;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getCompareType() {
        return compareType;
    }

    private Object plain() {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    private String text() {
        Object plain = plain();
        return plain == null || plain.toString().trim().isEmpty() ? null : plain.toString().trim();
    }

    public String getString() {
        Object plain = plain();
        return plain == null ? null : plain.toString();
    }

    public long getLong() {
        Object plain = plain();
        if (plain instanceof Number) {
            return ((Number) plain).longValue();
        }
        return text() == null ? 0L : Long.parseLong(text());
    }

    public int getInt() {
        Object plain = plain();
        if (plain instanceof Number) {
            return ((Number) plain).intValue();
        }
        return text() == null ? 0 : Integer.parseInt(text());
    }

    public BigDecimal getBigDecimal() {
        Object plain = plain();
        if (plain instanceof BigDecimal) {
            return (BigDecimal) plain;
        }
        return text() == null ? null : new BigDecimal(text());
    }

    public boolean getBoolean() {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return "true".equalsIgnoreCase(text()) || "1".equals(text());
    }
}
