/*
 * One segment of a reciprocal balance query: the period range an account version applies to (0
 * leaves that side open) with the begin dates of its ends, and the account master ids queried
 * over it. Segments are equal when their ranges are, so accounts of equal ranges share one
 * segment; the master ids are not part of equality because they are filled in after grouping.
 */
package kd.fi.gl.reciprocal.vo;

import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * 往来余额分段查询参数
 */
public class AcccuSegParam {

    private final Long startPeriodId;
    private final Date startDate;
    private final Long endPeriodId;
    private final Date endDate;
    private final Set<Long> acctMasterIds = new HashSet<>(8);

    public AcccuSegParam(long startPeriodId, Date startDate, long endPeriodId, Date endDate) {
        this.startPeriodId = startPeriodId;
        this.startDate = startDate;
        this.endPeriodId = endPeriodId;
        this.endDate = endDate;
    }

    public Long getStartPeriodId() {
        return startPeriodId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Long getEndPeriodId() {
        return endPeriodId;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Set<Long> getAcctMasterIds() {
        return acctMasterIds;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AcccuSegParam other = (AcccuSegParam) o;
        return startPeriodId.equals(other.startPeriodId) && endPeriodId.equals(other.endPeriodId)
                && Objects.equals(startDate, other.startDate) && Objects.equals(endDate, other.endDate);
    }

    @Override
    public int hashCode() {
        return Objects.hash(startPeriodId, startDate, endPeriodId, endDate);
    }
}
