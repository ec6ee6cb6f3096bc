/*
 * Base of the additive movement logs: it holds the number of entries a log stands for. Subclasses
 * add their amounts and apply the same step to them in add, subtract and negate.
 */
package kd.fi.gl.balcal;

/**
 * 余额影响日志
 */
public class Log {

    private int count;

    public void add(Log log) {
        this.count += log.count;
    }

    public void subtract(Log log) {
        this.count -= log.count;
    }

    public void negate() {
        this.count = -this.count;
    }

    /**
     * A log is zero when it changes no entry count; subclasses also require zero amounts.
     */
    public boolean isZero() {
        return count == 0;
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

    @Override
    public String toString() {
        return "count:" + count;
    }
}
