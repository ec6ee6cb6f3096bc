/*
 * Replacement of the base-data module's period helper, over bd_period. The periods of one period
 * type are ordered by year and number; comparisons between periods ("<", ">=", ...) follow that
 * order within the period type of the given period. MAX_PERIOD is the end period of a balance row
 * that is still open (no later row): an id above every real period id.
 */
package kd.fi.bd.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class PeriodUtil {

    public static final Long MAX_PERIOD = 99999999999L;

    /** The ids of the periods of the given period's type that compare to it by op ("=", "<", "<=", ">", ">="). */
    public static List<Long> getPeriodIds(String op, long periodId) {
        List<Long> ordered = orderedPeriodIds(periodId);
        int pos = ordered.indexOf(periodId);
        List<Long> result = new ArrayList<>();
        for (int i = 0; i < ordered.size(); i++) {
            if (pos >= 0 && matches(op, Integer.compare(i, pos))) {
                result.add(ordered.get(i));
            }
        }
        return result;
    }

    /** The ids of the periods from the begin period to the end period (both included), in order. */
    public static List<Long> getPeriodIds(long beginPeriodId, long endPeriodId) {
        List<Long> ordered = orderedPeriodIds(beginPeriodId);
        int begin = ordered.indexOf(beginPeriodId);
        int end = ordered.indexOf(endPeriodId);
        if (begin < 0 || end < begin) {
            return new ArrayList<>();
        }
        return new ArrayList<>(ordered.subList(begin, end + 1));
    }

    /**
     * The end period ids that a balance row of the orgs may carry and that compare to the period by
     * op: the periods of its type in that relation, and MAX_PERIOD when op looks forward. Any
     * period of the type can be an end period, whatever the org.
     */
    public static List<Long> getAcctBalEndPeriodIds(String op, long periodId, Long[] orgIds) {
        List<Long> ids = getPeriodIds(op, periodId);
        if (op.trim().startsWith(">")) {
            ids.add(MAX_PERIOD);
        }
        return ids;
    }

    /**
     * The end periods a balance row of the orgs may carry that compare to the given period by op:
     * any period of its type, whatever the org, and MAX_PERIOD when op looks forward.
     */
    public static List<Long> getAvailableEndPeriodIds(String op, long periodId, Long[] orgIds) {
        return getAcctBalEndPeriodIds(op, periodId, orgIds);
    }

    /**
     * The end period ids that the balance rows of the orgs carry now (t_gl_balance) and that
     * compare to the period by op, MAX_PERIOD included when op looks forward.
     */
    public static List<Long> getAcctBalEndPeriodIdsInRealTime(String op, long periodId, Long[] orgIds) {
        return endPeriodIdsInTable("t_gl_balance", op, periodId, orgIds);
    }

    /**
     * The end period ids that the cash-flow balance rows of the orgs carry now (t_gl_cashflow) and
     * that compare to the period by op, MAX_PERIOD included when op looks forward.
     */
    public static List<Long> getCashflowAvailableEndPeriodIds(String op, long periodId, Long[] orgIds) {
        return endPeriodIdsInTable("t_gl_cashflow", op, periodId, orgIds);
    }

    private static List<Long> endPeriodIdsInTable(String table, String op, long periodId, Long[] orgIds) {
        List<Long> candidates = getAcctBalEndPeriodIds(op, periodId, orgIds);
        List<Long> ids = new ArrayList<>();
        if (candidates.isEmpty() || orgIds == null || orgIds.length == 0) {
            return ids;
        }
        SqlBuilder sql = new SqlBuilder().append("SELECT DISTINCT fendperiodid FROM " + table + " WHERE ")
                .appendIn("forgid", orgIds).append(" AND ").appendIn("fendperiodid", candidates);
        DB.query(DBRoute.of("gl"), sql, rs -> {
            while (rs.next()) {
                ids.add(rs.getLong(1));
            }
            return null;
        });
        return ids;
    }

    /**
     * The period of the type that contains the date (begin date on or before it, end date on or
     * after its day), with the given fields; adjustment periods are skipped when excludeAdjust.
     */
    public static DynamicObject getPeriodByDateFromCache(Date date, String fields, long periodTypeId,
            boolean excludeAdjust) {
        QFilter filter = dateFilter(date, periodTypeId);
        if (excludeAdjust) {
            filter.and(new QFilter("isadjustperiod", "=", false));
        }
        return first(fields, filter);
    }

    /** The adjustment period of the type that contains the date, or null. */
    public static DynamicObject getAdjustPeriodByDateFromCache(Date date, String fields, long periodTypeId) {
        return first(fields, dateFilter(date, periodTypeId).and(new QFilter("isadjustperiod", "=", true)));
    }

    /** The period just before the given one in its type (the whole object), or null. */
    public static DynamicObject getPreviousPeriod(long periodId) {
        List<Long> ordered = orderedPeriodIds(periodId);
        int pos = ordered.indexOf(periodId);
        return pos > 0 ? BusinessDataServiceHelper.loadSingle(ordered.get(pos - 1), "bd_period") : null;
    }

    /** The period with the given fields, or null. */
    public static DynamicObject getPeriod(long periodId, String fields) {
        return getPeriodByPeriodId(periodId, fields);
    }

    public static DynamicObject getPeriodByPeriodId(long periodId, String fields) {
        return QueryServiceHelper.queryOne("bd_period", fields, new QFilter[]{new QFilter("id", "=", periodId)});
    }

    /** The ids of the periods (of any type, adjustment ones too) whose dates overlap the begin..end range. */
    public static Set<Long> getPeriodIdSet(Date begin, Date end) {
        Set<Long> ids = new LinkedHashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("bd_period", "id", new QFilter[]{
                new QFilter("begindate", "<=", end), new QFilter("enddate", ">=", begin)}, "id")) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    /** The period type of the period, 0 when there is no such period. */
    public static long getTypeid(long periodId) {
        DynamicObject period = getPeriodByPeriodId(periodId, "periodtype");
        return period == null ? 0L : period.getLong("periodtype");
    }

    /** The year of the period, 0 when there is no such period. */
    public static long getYear(long periodId) {
        DynamicObject period = getPeriodByPeriodId(periodId, "periodyear");
        return period == null ? 0L : period.getLong("periodyear");
    }

    /** The number of the period in its year, 0 when there is no such period. */
    public static long getPeriodNumber(long periodId) {
        DynamicObject period = getPeriodByPeriodId(periodId, "periodnumber");
        return period == null ? 0L : period.getLong("periodnumber");
    }

    /** The ids of all periods of the given period's type, by year and number. */
    private static List<Long> orderedPeriodIds(long periodId) {
        DynamicObject period = QueryServiceHelper.queryOne("bd_period", "periodtype",
                new QFilter[]{new QFilter("id", "=", periodId)});
        List<Long> ids = new ArrayList<>();
        if (period == null) {
            return ids;
        }
        for (DynamicObject row : QueryServiceHelper.query("bd_period", "id",
                new QFilter[]{new QFilter("periodtype", "=", period.getLong("periodtype"))},
                "periodyear, periodnumber, id")) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    private static boolean matches(String op, int cmp) {
        switch (op.trim()) {
            case "=":
                return cmp == 0;
            case "<":
                return cmp < 0;
            case "<=":
                return cmp <= 0;
            case ">":
                return cmp > 0;
            case ">=":
                return cmp >= 0;
            default:
                throw new IllegalArgumentException("unknown period comparison " + op);
        }
    }

    private static QFilter dateFilter(Date date, long periodTypeId) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return new QFilter("periodtype", "=", periodTypeId).and(new QFilter("begindate", "<=", date))
                .and(new QFilter("enddate", ">=", day.getTime()));
    }

    private static DynamicObject first(String fields, QFilter filter) {
        List<DynamicObject> rows = QueryServiceHelper.query("bd_period", fields, new QFilter[]{filter},
                "periodyear, periodnumber, id", 1);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
