/*
 * Carries one cash-flow balance row's amounts (amount, yearAmount, amountFor and yearAmountFor)
 * for the id passed to Data, and setters store the values as given.
 */
package kd.fi.gl.balcal;

import java.math.BigDecimal;

public class CashflowData extends Data {

    /**
     * Unlike CashflowLog, these fields have no initial value, so each getter returns null until
     * its setter has been called.
     */
    private BigDecimal amount;
    private BigDecimal yearAmount;
    private BigDecimal amountFor;
    private BigDecimal yearAmountFor;

    public CashflowData(long id) {
        super(id);
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getYearAmount() {
        return yearAmount;
    }

    public void setYearAmount(BigDecimal yearAmount) {
        this.yearAmount = yearAmount;
    }

    public BigDecimal getAmountFor() {
        return amountFor;
    }

    public void setAmountFor(BigDecimal amountFor) {
        this.amountFor = amountFor;
    }

    public BigDecimal getYearAmountFor() {
        return yearAmountFor;
    }

    public void setYearAmountFor(BigDecimal yearAmountFor) {
        this.yearAmountFor = yearAmountFor;
    }

}
