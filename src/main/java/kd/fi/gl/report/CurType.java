/*
 * Which amounts a report shows: the local currency of the books (NATIVE), or original currencies
 * or the combined local currency (FOREIGN).
 */
package kd.fi.gl.report;

/**
 * 报表币别类型
 */
public enum CurType {
    NATIVE,
    FOREIGN
}
