/*
 * Carries the facts about one cash-flow row of a voucher: the voucher, entry, org, book type,
 * period, account and local currency ids, the booked date and the common-assist value ids. Every
 * field is final, set once in the constructor and read through getters.
 */
package kd.fi.gl.bean;

import java.util.Date;
import java.util.List;

/**
 * 凭证的一行现金流量：所在凭证、分录及其组织、账簿类型、期间、科目、本位币、记账日期，
 * 以及按公共辅助核算序号（从 1 起）排列的公共辅助核算值 ID
 */
public class VchCfRowInfo {

    private final long voucherId;
    private final long entryId;
    private final long orgId;
    private final long bookTypeId;
    private final long periodId;
    private final long accountId;
    private final long localcurId;
    private final Date bookedDate;
    /**
     * Stored as passed in, so later changes the caller makes to this list show through
     * getComassistIds. As the class comment orders it, position 0 holds common assist 1.
     */
    private final List<Long> comassistIds;

    public VchCfRowInfo(long voucherId, long entryId, long orgId, long bookTypeId, long periodId, long accountId,
            long localcurId, Date bookedDate, List<Long> comassistIds) {
        this.voucherId = voucherId;
        this.entryId = entryId;
        this.orgId = orgId;
        this.bookTypeId = bookTypeId;
        this.periodId = periodId;
        this.accountId = accountId;
        this.localcurId = localcurId;
        this.bookedDate = bookedDate;
        this.comassistIds = comassistIds;
    }

    public long getVoucherId() {
        return voucherId;
    }

    public long getEntryId() {
        return entryId;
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

    public long getAccountId() {
        return accountId;
    }

    public long getLocalcurId() {
        return localcurId;
    }

    public Date getBookedDate() {
        return bookedDate;
    }

    public List<Long> getComassistIds() {
        return comassistIds;
    }
}
