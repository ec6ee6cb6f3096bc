/*
 * Helpers for trees built over account long numbers, whose levels are joined by a separator
 * (e.g. "1002_100201_10020101").
 */
package kd.fi.gl.report.accbalance.v2.collect;

/**
 * 汇总树工具
 */
public class TreeNodeUtil {

    private TreeNodeUtil() {
    }

    /**
     * The number of the last level: "1002_100201" with '_' gives "100201", a long number without
     * separator is its own number, null stays null.
     */
    public static String getNumByLongNum(String longNum, char separator) {
        if (longNum == null) {
            return null;
        }
        return longNum.substring(longNum.lastIndexOf(separator) + 1);
    }
}
