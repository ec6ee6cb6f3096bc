/*
 * String codes for the day and year aging units, plus the agingunit field name.
 */
package kd.fi.gl.reciprocal.constant;

public class AgingUnit {
    public static final String DAY = "0";
    public static final String YEAR = "2";
    public static final String AGING_UNIT = "agingunit";

}
