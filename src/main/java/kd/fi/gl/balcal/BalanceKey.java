/*
 * Key of a detail account balance: account table, account (master id), currency, assist group,
 * measure unit and the common-assist values in slot order. getKeyValues lists them in the column
 * order of t_gl_balance (faccountid, faccounttableid, fcurrencyid, fassgrpid, fmeasureunitid,
 * fcomassist1id...), getSumupKeyValues in that of t_gl_acctbalance, which has no assist group.
 */
package kd.fi.gl.balcal;

import java.util.ArrayList;
import java.util.List;

/**
 * 科目余额KEY
 */
public class BalanceKey extends Key {

    /**
     * accountTableId, accountId and measureunitId are fixed at construction, but comassist is a
     * non-final protected list whose contents feed hashCode and equals, so it must not change
     * while the key sits in a hash map or set.
     */
    private final long accountTableId;
    private final long accountId;
    private final long measureunitId;
    /**
     * 通用辅助核算值，按辅助位置排列
     */
    protected List<Long> comassist;

    /**
     * comassist must be non-null: getKeyValues, getSumupKeyValues, hashCode and equals all
     * dereference it, so a null list ends in NullPointerException; the list is kept as passed, not
     * copied.
     */
    public BalanceKey(long accountTableId, long accountId, long currencyId, long assgrpId,
            long measureunitId, List<Long> comassist) {
        super(currencyId, assgrpId);
        this.accountTableId = accountTableId;
        this.accountId = accountId;
        this.measureunitId = measureunitId;
        this.comassist = comassist;
    }

    public long getAccountTableId() {
        return accountTableId;
    }

    public long getAccountId() {
        return accountId;
    }

    public long getMeasureunitId() {
        return measureunitId;
    }

    public List<Long> getComassist() {
        return comassist;
    }

    @Override
    public Long[] getKeyValues() {
        // Example: accountId 5, accountTableId 2, currency 1, assgrp 0, measureunit 0, comassist
        // [7, 8] gives [5, 2, 1, 0, 0, 7, 8]; the 10 is only an initial capacity.
        List<Long> value = new ArrayList<>(10);
        value.add(accountId);
        value.add(accountTableId);
        value.add(getCurrencyId());
        value.add(getAssgrpId());
        value.add(measureunitId);
        value.addAll(comassist);
        return value.toArray(new Long[0]);
    }

    @Override
    public Long[] getSumupKeyValues() {
        // Same values with the assist group left out, so the example gives [5, 2, 1, 0, 7, 8], and
        // keys that differ only in assist group yield equal sum-up values.
        List<Long> value = new ArrayList<>(10);
        value.add(accountId);
        value.add(accountTableId);
        value.add(getCurrencyId());
        value.add(measureunitId);
        value.addAll(comassist);
        return value.toArray(new Long[0]);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Starts from the inherited hash and folds each long into an int with the high-word XOR,
        // matching the fields compared in equals.
        int result = super.hashCode();
        result = prime * result + (int) (accountTableId ^ (accountTableId >>> 32));
        result = prime * result + (int) (accountId ^ (accountId >>> 32));
        result = prime * result + (int) (measureunitId ^ (measureunitId >>> 32));
        result = prime * result + comassist.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // The getClass test means a subclass instance never equals a BalanceKey, and super.equals
        // must agree on the inherited fields before the own fields are compared; comassist
        // compares by List.equals, so [7, 8] and [8, 7] are different keys.
        if (obj == null || getClass() != obj.getClass() || !super.equals(obj)) {
            return false;
        }
        BalanceKey other = (BalanceKey) obj;
        return accountTableId == other.accountTableId && accountId == other.accountId
                && measureunitId == other.measureunitId && comassist.equals(other.comassist);
    }

    @Override
    public String toString() {
        return "accountTableId=" + accountTableId + ", accountId=" + accountId + ", measureunitId="
                + measureunitId + ", comassist=" + comassist + ", " + super.toString();
    }
}
