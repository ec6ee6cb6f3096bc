/*
 * Stand-in for the SDK's extension point that adds cash-flow rows of a period from elsewhere,
 * shaped like the voucher cash-flow rows of the recalculation. Implementations are found through
 * the PluginProxy stand-in; there are none unless one is registered.
 */
package kd.sdk.fi.gl.extpoint.bal;

import kd.bos.algo.DataSet;

public interface ISuppAssgrpExt {

    DataSet querySuppExtDs(long orgId, long bookTypeId, long periodId, int comassistCount);
}
