/*
 * Immutable holder for one comparison result: the -1/0/1 side code from the comparator, the key of
 * the row it belongs to, and the voucher-minus-balance amounts. The iterator emits it only when
 * those amounts are not zero.
 */
package kd.fi.gl.business.service.balance.impl;

import kd.fi.gl.balcal.BalanceLog;
import kd.fi.gl.balcal.BalanceLogKey;
import kd.fi.gl.business.service.balance.IBalanceVoucherDifference;

public class BalanceVoucherDifference implements IBalanceVoucherDifference {

    private final int compareResult;
    private final BalanceLogKey key;
    private final BalanceLog difference;

    public BalanceVoucherDifference(int compareResult, BalanceLogKey key, BalanceLog difference) {
        this.compareResult = compareResult;
        this.key = key;
        this.difference = difference;
    }

    @Override
    public int getCompareResult() {
        return compareResult;
    }

    @Override
    public BalanceLogKey getKey() {
        return key;
    }

    @Override
    public BalanceLog getDifference() {
        return difference;
    }
}
