/*
 * Static helpers for accounting periods. One finds the periods before a given period that have
 * balance rows for an account. Others read begin and end dates from cached bd_period data, and the
 * last lists the period ids in a range for one period type. Each query is independent and keeps no
 * state between calls.
 */
package kd.fi.gl.business.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.constant.GLConstants;

public class PeriodService {

    /**
     * 获取可用会计期间
     */
    public static List<Long> getAvailablePeriodIds(final Long orgId, Long bookTypeId, long startPeriod, Long endInitPeriodId, Long acctId) {
        // Returns the period ids at or after the lower bound and strictly before endInitPeriodId
        // that have at least one t_gl_balance row for the org, book type and account. The SQL has
        // no ORDER BY, so the list follows the database's row order.
        List<Long> availablePeriodids = new ArrayList<>(12);
        SqlBuilder sql = new SqlBuilder();
        sql.append("select p.fid from t_bd_period p where p.fid " + " < ?", endInitPeriodId);
        // If startPeriod is 0, the lower bound is endInitPeriodId rounded down to a multiple of
        // GLConstants.TYPE_PERIOD_L. The integer division drops the remainder before the
        // multiplication.
        sql.append(" and p.fid >= ? ", startPeriod == 0 ? endInitPeriodId / GLConstants.TYPE_PERIOD_L * GLConstants.TYPE_PERIOD_L : startPeriod);
        sql.append("and exists (select 1 from t_gl_balance where forgid = ? ", orgId);
        sql.append(" and fbooktypeid = ? ", bookTypeId);
        sql.append(" and fperiodid = p.fid ");
        sql.append(" and faccountid = ? )", acctId);
        DataSet ds = DB.queryDataSet("PeriodUtil.getAvailablePeriod", DBRoute.of("fi"), sql);
        try {
            for (Row row : ds) {
                availablePeriodids.add(row.getLong("fid"));
            }
        } finally {
            if (ds != null) {
                ds.close();
            }
        }
        return availablePeriodids;
    }

    public static Date getEndDate(long period) {
        // Only enddate is requested from the cached load, so the returned object carries no other
        // period fields.
        DynamicObject periodDO = BusinessDataServiceHelper.loadSingleFromCache("bd_period", "enddate", (new QFilter("id", "=", period)).toArray());

        return periodDO.getDate("enddate");
    }

    public static Tuple<Date,Date> getPeriodDate(long period) {
        DynamicObject periodDO = BusinessDataServiceHelper.loadSingleFromCache("bd_period", String.join(",","begindate","enddate"), (new QFilter("id", "=", period)).toArray());

        return new Tuple<>(periodDO.getDate("begindate"),periodDO.getDate("enddate"));
    }

    public static Map<Long, Tuple<Date,Date>> getPeriodDates(List<Long> periodIds) {
        // Begin and end dates for many periods are read in one cached load.
        Map<Object, DynamicObject> periodDO = BusinessDataServiceHelper.loadFromCache("bd_period", String.join(",", "begindate", "enddate"), (new QFilter("id", "in", periodIds)).toArray());
        // The map is keyed by period id. Ids with no matching period are absent from it, and an
        // empty result gives an empty map.
        Map<Long, Tuple<Date, Date>> tupleMap = periodDO.values().stream().collect(Collectors.toMap(x -> x.getLong("id"),
                x -> new Tuple<>(x.getDate("begindate"), x.getDate("enddate"))));

        return tupleMap;
    }

    /**
     * Both bounds are inclusive, and only periods of the given period type are returned.
     */
    public static List<Long> getRangePeriodIds(long minPeirodId,long maxPeriodId,long periodTypeId){
        List<Long> periodIds=new ArrayList<>();

        QFilter[] filters=new QFilter[]{
                new QFilter("id",">=",minPeirodId),
                new QFilter("id","<=",maxPeriodId),
                new QFilter("periodtype","=",periodTypeId)
        };
        // The final "id" argument orders the result by ascending id. The try-with-resources closes
        // the data set even if iteration fails.
        try(DataSet dataSet = QueryServiceHelper.queryDataSet("PeriodService.getRangePeriodIds",
                "bd_period",
                "id",
                filters,
                "id") ){
            for (Row row : dataSet) {
                periodIds.add(row.getLong("id"));
            }

        }

        return periodIds;

    }
}
