/*
 * Replacement of the base-data module's balance-period narrowing: of the given periods, those in
 * which the balance table (t_gl_balance or a table of the same layout) holds rows of the orgs,
 * that is, periods in which business happened. The order of the given periods is kept.
 */
package kd.fi.bd.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;

public class BalancePeriodQueryOptimizer {

    public static List<Long> getBizHappenPeriods(String balanceTable, Long[] orgIds, List<Long> periodIds) {
        List<Long> result = new ArrayList<>();
        if (orgIds == null || orgIds.length == 0 || periodIds == null || periodIds.isEmpty()) {
            return result;
        }
        Set<Long> happened = new HashSet<>();
        SqlBuilder sql = new SqlBuilder().append("SELECT DISTINCT fperiodid FROM " + balanceTable + " WHERE ")
                .appendIn("forgid", orgIds).append(" AND ").appendIn("fperiodid", periodIds);
        DB.query(DBRoute.of("gl"), sql, rs -> {
            while (rs.next()) {
                happened.add(rs.getLong(1));
            }
            return null;
        });
        for (Long periodId : periodIds) {
            if (happened.contains(periodId)) {
                result.add(periodId);
            }
        }
        return result;
    }
}
