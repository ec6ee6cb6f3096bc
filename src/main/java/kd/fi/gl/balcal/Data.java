/*
 * Base of one stored balance row: its id, the period it starts in, the period the next row of
 * the same key starts in (its end period) and the number of entries it holds.
 */
package kd.fi.gl.balcal;

/**
 * 余额表数据行
 */
public class Data {

    private final long id;
    private long periodId;
    private long endPeriodId;
    private int count;
    private long acctId;

    public Data(long id) {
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

    public long getAcctId() {
        return acctId;
    }

    public void setAcctId(long acctId) {
        this.acctId = acctId;
    }
}
