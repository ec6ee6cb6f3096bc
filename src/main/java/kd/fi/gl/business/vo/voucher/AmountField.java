/*
 * Maps each amount kind, original or local currency, to the names of its debit and credit
 * properties on a voucher entry.
 */
package kd.fi.gl.business.vo.voucher;

/**
 * 一种金额在凭证分录上的借方、贷方属性
 */
public enum AmountField {

    /** 原币 */
    ORI("debitori", "creditori"),

    /** 本位币 */
    LOCAL("debitlocal", "creditlocal");

    private final String debitField;

    private final String creditField;

    AmountField(String debitField, String creditField) {
        this.debitField = debitField;
        this.creditField = creditField;
    }

    public String getDebitField() {
        return debitField;
    }

    public String getCreditField() {
        return creditField;
    }
}
