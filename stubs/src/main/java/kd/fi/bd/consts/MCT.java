/*
 * Replacement of the base-data module's amount kinds of a local currency: the begin, end, period
 * debit and credit, and year debit and credit amounts, each with the field name stem it is kept in,
 * and the rate of the local currency on voucher entries.
 */
package kd.fi.bd.consts;

public enum MCT {

    BEGIN("begin"),
    END("end"),
    DEBIT("debit"),
    CREDIT("credit"),
    YEAR_DEBIT("yeardebit"),
    YEAR_CREDIT("yearcredit"),
    /** Not an amount: the rate of the local currency, kept on voucher entries only. */
    EX_RATE("localrate");

    private final String stem;

    MCT(String stem) {
        this.stem = stem;
    }

    /** The stem of the field names: beginlocal2 is the BEGIN amount of local currency 2. */
    public String getStem() {
        return stem;
    }
}
