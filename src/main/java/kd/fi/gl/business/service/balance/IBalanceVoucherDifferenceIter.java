/*
 * Iterator over balance-voucher differences that is also closeable, so the sources behind it can
 * be released.
 */
package kd.fi.gl.business.service.balance;

import java.util.Iterator;

public interface IBalanceVoucherDifferenceIter extends Iterator<IBalanceVoucherDifference>, AutoCloseable {
    void close();
}
