/*
 * Accumulates, per record, the original- and local-currency amounts written off after the booked
 * date. The simulate engine adds these back to the balance.
 */
package kd.fi.gl.reciprocal.simulate;

import java.math.BigDecimal;

/**
 * 一条往来记录在记账日期之后被核销掉的金额（原币、本位币，正数），模拟核销时加回到余额
 */
public class SimulateRecord {

    private BigDecimal amountFor = BigDecimal.ZERO;
    private BigDecimal amount = BigDecimal.ZERO;

    public void addAmountFor(BigDecimal amountFor) {
        // A null addend is ignored, so the totals start at zero and never become null.
        if (amountFor != null) {
            this.amountFor = this.amountFor.add(amountFor);
        }
    }

    public void addAmount(BigDecimal amount) {
        if (amount != null) {
            this.amount = this.amount.add(amount);
        }
    }

    public BigDecimal getAmountFor() {
        return amountFor;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
