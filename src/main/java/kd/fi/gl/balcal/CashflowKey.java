/*
 * Identifies a cash-flow balance by cash-flow item, currency, original currency, assist group and
 * a list of common assist ids, so it can serve as a map key and produce the key arrays used to
 * look up or sum rows.
 */
package kd.fi.gl.balcal;

import java.util.ArrayList;
import java.util.List;

public class CashflowKey extends Key {

    /**
     * 现金流量项目id
     */
    private long cfItemId;
    /**
     * 辅助核算项id<br>
     */
    protected List<Long> comassist;

    /**
     * 原币
     */
    private long oriCurrencyId;

    /**
     * comassist is stored as the same list reference and must not be null, because getKeyValues,
     * equals and toString all read it.
     */
    public CashflowKey(long cfItemId, long currencyId, long oriCurrencyId, long assgrpId, List<Long> comassist) {
        super(currencyId, assgrpId);
        this.oriCurrencyId = oriCurrencyId;
        this.cfItemId = cfItemId;
        this.comassist = comassist;
    }

    public long getCfItemId() {
        return cfItemId;
    }

    /**
     * Values come out in a fixed order; for example, cfItemId 7, currency 1, oriCurrency 2, assgrp
     * 0 and comassist [5, 9] give [7, 1, 2, 0, 5, 9].
     */
    @Override
    public Long[] getKeyValues() {
        List<Long> value = new ArrayList<>(10);
        value.add(this.cfItemId);
        value.add(this.getCurrencyId());
        value.add(this.oriCurrencyId);
        value.add(this.getAssgrpId());
        value.addAll(comassist);
        return value.toArray(new Long[0]);
    }

    /**
     * Leaves out the original currency and assist group; the same example gives [7, 1, 5, 9].
     */
    @Override
    public Long[] getSumupKeyValues() {
        List<Long> value = new ArrayList<>(10);
        value.add(this.cfItemId);
        value.add(this.getCurrencyId());
        value.addAll(comassist);
        return value.toArray(new Long[0]);
    }

    /**
     * comassist is not part of the hash, and oriCurrencyId is added without the multiplier; keys
     * that are equal under equals still hash the same, because equals also requires the same
     * cfItemId, oriCurrencyId and base fields.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + (int)(cfItemId ^ (cfItemId >>> 32));
        result = result + (int)(oriCurrencyId ^ (oriCurrencyId >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        CashflowKey other = (CashflowKey)obj;
        if (other.comassist.size() != this.comassist.size()) {
            return false;
        } else {
            // 先比size, 再比内容
            if (!other.comassist.toString().equals(this.comassist.toString())) {
                return false;
            }
        }
        return this.cfItemId == ((CashflowKey)obj).cfItemId && this.oriCurrencyId == ((CashflowKey)obj).oriCurrencyId;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("cfItemId:");
        sb.append(this.cfItemId).append(",");
        sb.append("oriCurrencyId:").append(this.oriCurrencyId).append(",");
        // The labels are 1-based, so the first element prints as comassist1.
        for (int i = 1; i <= this.comassist.size(); i++) {
            sb.append("comassist" + i + ":" + this.comassist.get(i - 1) + ",");
        }
        sb.append(super.toString());
        return sb.toString();
    }

    public List<Long> getComassist() {
        return comassist;
    }

    public long getOriCurrencyId() {
        return oriCurrencyId;
    }
}
