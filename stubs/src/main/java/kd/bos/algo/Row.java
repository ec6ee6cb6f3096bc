/* Stand-in for the platform's data-set row: values by field index or by name (without case). */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

public interface Row {

    Object get(int index);

    Object get(String field);

    RowMeta getRowMeta();

    default String getString(int index) {
        Object v = get(index);
        return v == null ? null : v.toString();
    }

    default String getString(String field) {
        return getString(getRowMeta().getFieldIndex(field));
    }

    default Long getLong(int index) {
        Object v = get(index);
        if (v == null || v instanceof Long) {
            return (Long) v;
        }
        return v instanceof Number ? ((Number) v).longValue() : new BigDecimal(v.toString().trim()).longValue();
    }

    default Long getLong(String field) {
        return getLong(getRowMeta().getFieldIndex(field));
    }

    default Integer getInteger(int index) {
        Long v = getLong(index);
        return v == null ? null : v.intValue();
    }

    default Integer getInteger(String field) {
        return getInteger(getRowMeta().getFieldIndex(field));
    }

    default BigDecimal getBigDecimal(int index) {
        Object v = get(index);
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        return new BigDecimal(v.toString().trim());
    }

    default BigDecimal getBigDecimal(String field) {
        return getBigDecimal(getRowMeta().getFieldIndex(field));
    }

    default Boolean getBoolean(int index) {
        Object v = get(index);
        if (v == null || v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        String text = v.toString().trim();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    default Boolean getBoolean(String field) {
        return getBoolean(getRowMeta().getFieldIndex(field));
    }

    default Date getDate(int index) {
        return (Date) get(index);
    }

    default Date getDate(String field) {
        return getDate(getRowMeta().getFieldIndex(field));
    }

    default java.sql.Timestamp getTimestamp(String field) {
        Date v = getDate(field);
        return v == null ? null : new java.sql.Timestamp(v.getTime());
    }

    default Double getDouble(String field) {
        Object v = get(field);
        return v == null ? null : ((Number) v).doubleValue();
    }
}
