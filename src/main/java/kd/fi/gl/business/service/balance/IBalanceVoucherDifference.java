/*
 * One comparison outcome: a side code, the key of the row it belongs to, and the amount
 * difference.
 */
package kd.fi.gl.business.service.balance;

import kd.fi.gl.balcal.Key;
import kd.fi.gl.balcal.Log;

public interface IBalanceVoucherDifference {
    int getCompareResult();
    Key getKey();
    Log getDifference();
}
