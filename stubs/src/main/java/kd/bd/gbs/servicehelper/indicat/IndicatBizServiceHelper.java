/*
 * Replacement of the group business-indicator module's service, over two tables of its own: the
 * periods it asks the ledger for, per indicator (t_gbs_indicatrange: indicator, period such as
 * "2023-06" or "2023"), and the values pushed to it (t_gbs_indicatdata: indicator, period, org
 * number and name, group flag, value; a later push of the same indicator, period and org replaces
 * the earlier one). Cleaning a range drops those requests.
 */
package kd.bd.gbs.servicehelper.indicat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bd.gbs.core.common.args.IndicatBizArgs;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;

public class IndicatBizServiceHelper {

    private static final DBRoute ROUTE = DBRoute.of("gbs");

    /** The requested periods of those indicators that have any, by indicator. */
    public static Map<String, String[]> getIndicatPeriodRange(String[] indicators) {
        Map<String, List<String>> periods = new HashMap<>();
        DB.query(ROUTE, new SqlBuilder().append("SELECT findicator, fperiod FROM t_gbs_indicatrange WHERE ")
                .appendIn("findicator", indicators).append(" ORDER BY findicator, fperiod"), rs -> {
                    while (rs.next()) {
                        periods.computeIfAbsent(rs.getString(1), k -> new ArrayList<>()).add(rs.getString(2));
                    }
                    return null;
                });
        Map<String, String[]> result = new HashMap<>();
        periods.forEach((indicator, list) -> result.put(indicator, list.toArray(new String[0])));
        return result;
    }

    public static void pushIndicatData(List<IndicatBizArgs> values) {
        for (IndicatBizArgs value : values) {
            Object[] key = {value.getNumber(), value.getPeriod(), value.getOrg().getNumber()};
            DB.execute(ROUTE, "DELETE FROM t_gbs_indicatdata WHERE fnumber = ? AND fperiod = ? AND forgnumber = ?", key);
            DB.execute(ROUTE, "INSERT INTO t_gbs_indicatdata (fnumber, fperiod, forgnumber, forgname, fisroot, fdata) "
                    + "VALUES (?, ?, ?, ?, ?, ?)", new Object[]{value.getNumber(), value.getPeriod(),
                        value.getOrg().getNumber(), value.getOrg().getName(), value.getOrg().isRoot() ? "1" : "0",
                        value.getData()});
        }
    }

    /** Drops the requests of those indicators for those periods. */
    public static void cleanIndicatPeriodRange(Map<String, String[]> ranges) {
        ranges.forEach((indicator, periods) -> {
            for (String period : periods) {
                DB.execute(ROUTE, "DELETE FROM t_gbs_indicatrange WHERE findicator = ? AND fperiod = ?",
                        new Object[]{indicator, period});
            }
        });
    }
}
