/*
 * Contract for comparing one balance row with one voucher row and returning their difference.
 */
package kd.fi.gl.business.service.balance;

import kd.bos.algo.Row;

public interface IBalanceVoucherComparator {
    IBalanceVoucherDifference compare(Row balanceRow, Row voucherRow);
}
