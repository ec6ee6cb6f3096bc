/*
 * Base of the map keys that group balance logs and balance rows. It holds the currency and the
 * assist group that every balance table has; subclasses add their own dimensions and say, through
 * getKeyValues and getSumupKeyValues, which values fill the key columns of the detail table and
 * of the summary table, in the order of those columns.
 */
package kd.fi.gl.balcal;

/**
 * 余额计算的维度KEY
 */
public abstract class Key {

    private final long currencyId;
    private final long assgrpId;

    protected Key(long currencyId, long assgrpId) {
        this.currencyId = currencyId;
        this.assgrpId = assgrpId;
    }

    public long getCurrencyId() {
        return currencyId;
    }

    public long getAssgrpId() {
        return assgrpId;
    }

    /**
     * 明细余额表的维度值，顺序与维度字段一致
     */
    public abstract Long[] getKeyValues();

    /**
     * 汇总余额表的维度值，顺序与汇总维度字段一致
     */
    public abstract Long[] getSumupKeyValues();

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (currencyId ^ (currencyId >>> 32));
        result = prime * result + (int) (assgrpId ^ (assgrpId >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Key)) {
            return false;
        }
        Key other = (Key) obj;
        return currencyId == other.currencyId && assgrpId == other.assgrpId;
    }

    @Override
    public String toString() {
        return "currencyId=" + currencyId + ", assgrpId=" + assgrpId;
    }
}
