/*
 * One row of the government difference balance table t_gl_govdiffbal: the period range it spans,
 * the entry count, the period amount and the year-to-date amount.
 */
package kd.fi.gl.balcal.govt;

import java.math.BigDecimal;

import kd.fi.gl.balcal.Data;

/**
 * 政府会计差异项发生额余额
 */
public class GovDiffBalanceData extends Data {

    private BigDecimal amount = BigDecimal.ZERO;
    private BigDecimal yearAmount = BigDecimal.ZERO;

    public GovDiffBalanceData(long id) {
        super(id);
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount == null ? BigDecimal.ZERO : amount;
    }

    public BigDecimal getYearAmount() {
        return yearAmount;
    }

    public void setYearAmount(BigDecimal yearAmount) {
        this.yearAmount = yearAmount == null ? BigDecimal.ZERO : yearAmount;
    }
}
