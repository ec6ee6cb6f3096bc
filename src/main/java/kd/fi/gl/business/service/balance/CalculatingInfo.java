/*
 * Plain holder returned by getCalculatingInfo: the org, book type and period found calculating,
 * plus the user who last set the marker.
 */
package kd.fi.gl.business.service.balance;

/**
 * The period may be PeriodUtil.MAX_PERIOD rather than the requested period when that value was
 * stored.
 */
public class CalculatingInfo {
    private long orgId;
    private long bookTypeId;
    private long periodId;
    private long userId;

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getBookTypeId() {
        return bookTypeId;
    }

    public void setBookTypeId(long bookTypeId) {
        this.bookTypeId = bookTypeId;
    }

    public long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(long periodId) {
        this.periodId = periodId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
