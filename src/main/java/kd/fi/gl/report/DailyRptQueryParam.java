/*
 * The query scope of a report over a date range (the daily reports, the cash-flow statement): the
 * multi-org scope of MulOrgQPRpt, with the periods of the range's start and end dates ("startdate",
 * "enddate") in the period type of the report orgs' books.
 */
package kd.fi.gl.report;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterInfo;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.util.GLUtil;

/**
 * 日报类报表查询参数
 */
public class DailyRptQueryParam extends MulOrgQPRpt {

    private static final long serialVersionUID = 1L;

    public DailyRptQueryParam() {
    }

    public DailyRptQueryParam(FilterInfo filterInfo, String entityId) {
        super(filterInfo, entityId);
    }

    /**
     * 开始日期所在期间；没有时为 0
     */
    public long getPeriodId() {
        return periodOf(getFilterInfo().getDate("startdate"));
    }

    /**
     * 结束日期所在期间；没有时为 0
     */
    public long getPeriodEndId() {
        return periodOf(getFilterInfo().getDate("enddate"));
    }

    private long periodOf(Date date) {
        List<AccountBookInfo> books = AccSysUtil.getBookFromAccSys(childOrg, getBookType());
        if (date == null || books.isEmpty()) {
            return 0L;
        }
        DynamicObject period = GLUtil.getPeriodByDate(date, books.get(0).getPeriodTypeId());
        return period == null ? 0L : period.getLong("id");
    }
}
