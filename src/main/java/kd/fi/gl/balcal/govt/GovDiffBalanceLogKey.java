/*
 * Extends the difference-item key with org, book type, period and voucher. Recorded logs are
 * therefore kept apart per voucher within a period.
 */
package kd.fi.gl.balcal.govt;

import java.util.Objects;

public class GovDiffBalanceLogKey extends GovDiffBalanceKey {

    private final long orgId;
    private final long bookTypeId;
    private final long periodId;
    private final long voucherId;

    public GovDiffBalanceLogKey(long diffItemId, long orgId, long bookTypeId, long periodId, long voucherId) {
        super(diffItemId);
        this.orgId = orgId;
        this.bookTypeId = bookTypeId;
        this.periodId = periodId;
        this.voucherId = voucherId;
    }

    public long getVoucherId() {
        return voucherId;
    }

    public long getOrgId() {
        return orgId;
    }

    public long getBookTypeId() {
        return bookTypeId;
    }

    public long getPeriodId() {
        return periodId;
    }



    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        // The class check above is repeated by super.equals. Both keys must match on the diff item
        // and on all four extra fields.
        if (!super.equals(o)) return false;
        GovDiffBalanceLogKey key = (GovDiffBalanceLogKey) o;
        return orgId == key.orgId && bookTypeId == key.bookTypeId && periodId == key.periodId && voucherId == key.voucherId;
    }

    @Override
    public int hashCode() {
        // Combines the parent's hash with the four extra fields, so it stays consistent with
        // equals.
        return Objects.hash(super.hashCode(), orgId, bookTypeId, periodId, voucherId);
    }

    @Override
    public String toString() {
        return "GovDiffBalanceLogKey{" +
                "orgId=" + orgId +
                ", bookTypeId=" + bookTypeId +
                ", periodId=" + periodId +
                ", voucherId=" + voucherId +
                "} " + super.toString();
    }
}
