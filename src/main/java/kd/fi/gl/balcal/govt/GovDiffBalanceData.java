/*
 * One row of the government difference balance table t_gl_govdiffbal: the period range it spans,
 * the entry count, the period amount and the year-to-date amount.
 */
package kd.fi.gl.balcal.govt;

import java.math.BigDecimal;

/**
 * 政府会计差异项发生额余额
 */
public class GovDiffBalanceData {

    private final long id;
    private long periodId;
    private long endPeriodId;
    private int count;
    private BigDecimal amount = BigDecimal.ZERO;
    private BigDecimal yearAmount = BigDecimal.ZERO;

    public GovDiffBalanceData(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(long periodId) {
        this.periodId = periodId;
    }

    public long getEndPeriodId() {
        return endPeriodId;
    }

    public void setEndPeriodId(long endPeriodId) {
        this.endPeriodId = endPeriodId;
    }

    public int getCount() {
        return count;
    }

    /**
     * A null count, as a database NULL reads, counts as 0.
     */
    public void setCount(Integer count) {
        this.count = count == null ? 0 : count;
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
