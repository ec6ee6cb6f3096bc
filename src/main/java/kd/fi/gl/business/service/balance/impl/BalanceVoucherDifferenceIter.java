/*
 * Walks two data sets sorted by the same key as a merge, pairing rows with equal keys and letting
 * unmatched rows stand alone, and yields only comparisons whose difference is not zero. Each side
 * keeps one pending row. After each comparison the side with the smaller key is consumed, or both
 * sides on a tie. For example, balance keys A, C against voucher keys A, B give A vs A (0), then C
 * vs B (voucher B alone, 1), then C alone (-1).
 */
package kd.fi.gl.business.service.balance.impl;

import java.util.NoSuchElementException;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.fi.gl.business.service.balance.IBalanceVoucherComparator;
import kd.fi.gl.business.service.balance.IBalanceVoucherDifference;
import kd.fi.gl.business.service.balance.IBalanceVoucherDifferenceIter;

public class BalanceVoucherDifferenceIter implements IBalanceVoucherDifferenceIter {

    private final DataSet orderedBalanceSet, orderedVoucherSet;
    private final IBalanceVoucherComparator comparator;

    private Row currentBalanceRow, currentVoucherRow;
    private IBalanceVoucherDifference diff;

    public BalanceVoucherDifferenceIter(DataSet orderedBalanceSet, DataSet orderedVoucherSet, IBalanceVoucherComparator comparator) {
        this.orderedBalanceSet = orderedBalanceSet;
        this.orderedVoucherSet = orderedVoucherSet;
        this.comparator = comparator;
    }

    boolean hasNextRow() {
        // Work remains while a row is pending on either side or either set still has rows.
        return (currentBalanceRow != null || currentVoucherRow != null) || orderedBalanceSet.hasNext() || orderedVoucherSet.hasNext();
    }

    @Override
    public boolean hasNext() {
        // A found difference is cached in diff, so repeated hasNext calls do not consume more
        // rows.
        while (diff == null && hasNextRow()) {
            if (currentBalanceRow == null && orderedBalanceSet.hasNext()) {
                currentBalanceRow = orderedBalanceSet.next();
            }
            if (currentVoucherRow == null && orderedVoucherSet.hasNext()) {
                currentVoucherRow = orderedVoucherSet.next();
            }
            if (currentBalanceRow == null && currentVoucherRow == null) {
                return false;
            }
            IBalanceVoucherDifference difference = comparator.compare(currentBalanceRow, currentVoucherRow);
            if (difference.getCompareResult() < 0) {
                currentBalanceRow = null;
            } else if (difference.getCompareResult() > 0) {
                currentVoucherRow = null;
            } else {
                currentBalanceRow = null;
                currentVoucherRow = null;
            }
            // Matched or unmatched keys whose difference is zero are skipped, and the loop pulls
            // more rows.
            if (!difference.getDifference().isZero()) {
                diff = difference;
            }
        }
        return diff != null;
    }

    @Override
    public IBalanceVoucherDifference next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        IBalanceVoucherDifference ret = diff;
        diff = null;
        return ret;
    }

    @Override
    public void close() {
        orderedBalanceSet.close();
        orderedVoucherSet.close();
    }
}
