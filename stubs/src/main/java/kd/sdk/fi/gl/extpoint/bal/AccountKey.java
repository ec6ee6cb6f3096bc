/*
 * Stand-in for the SDK's key of an account balance row (account master id, measure unit and the
 * common dimensions of BalKey).
 */
package kd.sdk.fi.gl.extpoint.bal;

import java.util.List;

public class AccountKey extends BalKey {

    private final long accountId;
    private final long measureunitId;

    public AccountKey(long accountId, long assgrpId, long currencyId, long measureunitId, long periodId,
            long endPeriodId, long balId, List<Long> comassist) {
        super(assgrpId, currencyId, periodId, endPeriodId, balId, comassist);
        this.accountId = accountId;
        this.measureunitId = measureunitId;
    }

    public long getAccountId() {
        return accountId;
    }

    public long getMeasureunitId() {
        return measureunitId;
    }

    @Override
    public String toString() {
        return "account=" + accountId + ", measureunit=" + measureunitId + ", " + super.toString();
    }
}
