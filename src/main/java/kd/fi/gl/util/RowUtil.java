/*
 * Reads long, int and BigDecimal columns from an algo Row, replacing a null column value with a
 * default that is zero unless the caller supplies one.
 */
package kd.fi.gl.util;

import java.math.BigDecimal;

import kd.bos.algo.Row;

public class RowUtil {
  public static long getLong(Row row, String key) {
    return getLong(row, key, 0L);
  }

  public static long getLong(Row row, String key, long defaultValue) {
    Long value = row.getLong(key);
    // The null check comes before unboxing, so a null column never throws here.
    if (value == null) {
      return defaultValue;
    }
    return value;
  }

  public static int getInteger(Row row, String key) {
    return getInteger(row, key, 0);
  }

  public static int getInteger(Row row, String key, int defaultValue) {
    Integer value = row.getInteger(key);
    if (value == null) {
      return defaultValue;
    }
    return value;
  }

  public static BigDecimal getBigDecimal(Row row, String key) {
    return getBigDecimal(row, key, BigDecimal.ZERO);
  }

  public static BigDecimal getBigDecimal(Row row, String key, BigDecimal defaultValue) {
    BigDecimal value = row.getBigDecimal(key);
    if (value == null) {
      return defaultValue;
    }
    return value;
  }
}
