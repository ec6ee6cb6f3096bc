/*
 * Replacement of the base-data module's conversion method of an extra local currency: its amounts
 * are converted from the original amount (ORIGINAL) or from the book's local amount (LOCAL).
 */
package kd.fi.bd.enums;

public enum ConversionMethod {
    ORIGINAL,
    LOCAL
}
