/*
 * Holds a log's count and amount and can add them up. add sums both fields. isEmpty uses
 * compareTo, so an amount of 0.00 still counts as empty.
 */
package kd.fi.gl.balcal.govt;

import java.math.BigDecimal;

public class GovDiffBalanceLog {
    private int count = 0;// 本期发生笔数
    private BigDecimal amount = BigDecimal.ZERO;// 本期发生金额

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void add(GovDiffBalanceLog log) {
        this.count += log.count;
        this.amount = this.amount.add(log.amount);
    }

    public boolean isEmpty() {
        return count == 0 && BigDecimal.ZERO.compareTo(amount) == 0;
    }

    @Override
    public String toString() {
        return "GovDiffBalanceLog{" +
                "count=" + count +
                ", amount=" + amount +
                '}';
    }
}
