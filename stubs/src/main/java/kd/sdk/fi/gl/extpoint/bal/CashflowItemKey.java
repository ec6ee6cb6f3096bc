/*
 * Stand-in for the SDK's key of a cash-flow balance row (cash-flow item and the common dimensions
 * of BalKey).
 */
package kd.sdk.fi.gl.extpoint.bal;

import java.util.List;

public class CashflowItemKey extends BalKey {

    private final long cfItemId;

    public CashflowItemKey(long cfItemId, long assgrpId, long currencyId, long periodId, long endPeriodId,
            long balId, List<Long> comassist) {
        super(assgrpId, currencyId, periodId, endPeriodId, balId, comassist);
        this.cfItemId = cfItemId;
    }

    public long getCfItemId() {
        return cfItemId;
    }

    @Override
    public String toString() {
        return "cfItem=" + cfItemId + ", " + super.toString();
    }
}
