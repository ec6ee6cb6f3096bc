/*
 * Extends the base Log arithmetic with two cash-flow amounts, amount and amountFor, which start at
 * zero; add, subtract and negate each apply the base step and then the same step to these two
 * fields.
 */
package kd.fi.gl.balcal;

import java.math.BigDecimal;

public class CashflowLog extends Log {

    private BigDecimal amount = BigDecimal.ZERO;
    private BigDecimal amountFor = BigDecimal.ZERO;

    @Override
    public void add(Log log) {
        // A log that is not a CashflowLog is ignored entirely, base fields included, whereas
        // subtract still applies the base subtraction to any Log and skips only the amounts.
        if (log instanceof CashflowLog) {
            super.add(log);
            CashflowLog data = (CashflowLog)log;
            this.amount = this.amount.add(data.amount);
            this.amountFor = this.amountFor.add(data.amountFor);
        }
    }

    @Override
    public void subtract(Log log) {
        super.subtract(log);
        if (log instanceof CashflowLog) {
            CashflowLog data = (CashflowLog)log;
            this.amount = this.amount.subtract(data.amount);
            this.amountFor = this.amountFor.subtract(data.amountFor);
        }
    }

    @Override
    public void negate() {
        super.negate();
        this.amount = this.amount.negate();
        this.amountFor = this.amountFor.negate();
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getAmountFor() {
        return amountFor;
    }

    public void setAmountFor(BigDecimal amountFor) {
        this.amountFor = amountFor;
    }

    @Override
    public boolean isZero() {
        // compareTo ignores scale, so an amount of 0.00 counts as zero in the same way as 0.
        return super.isZero() && BigDecimal.ZERO.compareTo(amount) == 0
            && BigDecimal.ZERO.compareTo(amountFor) == 0;
    }

    @Override
    public String toString() {
        return "amount:" + amount + ",amountFor:" + amountFor + "," + super.toString();
    }

}
