/* Replacement of the base-data module's data-set merge modes: how columns missing from some sets are treated. */
package kd.fi.bd.enums;

public enum DataSetMergeMode {
    /** 缺失的列补空值 */
    AUTO_FILL_MISSING_COLUMNS
}
