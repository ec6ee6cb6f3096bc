/*
 * Replacement of the base-data module's account queries over bd_accountview (table t_bd_account).
 * An org may use an account version of a table when the version is shared with all (control
 * strategy 5, status C) or assigned to it in t_bd_account_u; with no org given, every version of
 * the table counts.
 */
package kd.fi.bd.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AccountUtils {

    private static final String SHARED = "(a.fctrlstrategy = '5' AND a.fstatus = 'C')";

    /** The account versions of the table that the orgs may use and that meet the filters. */
    public static DataSet queryAccountDataSet(Collection<Long> orgIds, long accountTableId, String selectFields,
            List<QFilter> filters, String orderBys) {
        List<QFilter> all = new ArrayList<>();
        all.add(new QFilter("accounttable", "=", accountTableId));
        if (orgIds != null && !orgIds.isEmpty()) {
            List<Long> assigned = new ArrayList<>();
            DB.query(DBRoute.of("gl"), new SqlBuilder().append("SELECT DISTINCT fdataid FROM t_bd_account_u WHERE ")
                    .appendIn("fuseorgid", orgIds), rs -> {
                        while (rs.next()) {
                            assigned.add(rs.getLong(1));
                        }
                        return null;
                    });
            all.add(new QFilter("ctrlstrategy", "=", "5").and(new QFilter("status", "=", "C"))
                    .or(new QFilter("id", "in", assigned)));
        }
        if (filters != null) {
            filters.stream().filter(f -> f != null).forEach(all::add);
        }
        return QueryServiceHelper.queryDataSet(AccountUtils.class.getName() + "#queryAccountDataSet", "bd_accountview",
                selectFields, all.toArray(new QFilter[0]), orderBys);
    }

    public static DataSet queryAccountDataSet(Long orgId, Long accountTableId, String selectFields,
            List<QFilter> filters) {
        return queryAccountDataSet(orgId == null ? Collections.emptyList() : Collections.singletonList(orgId),
                accountTableId == null ? 0L : accountTableId, selectFields, filters, null);
    }

    /**
     * Every version of the table that the orgs may use and that began on or before the end date
     * (and, with a start date, had not ended before it), by SQL over t_bd_account as "a": the select
     * fields and the extra filter are SQL on that alias.
     */
    public static DataSet queryHistoryAcct(List<Long> orgIds, long accountTableId, Date startDate, Date endDate,
            String selectFields, SqlBuilder extFilter) {
        SqlBuilder sql = new SqlBuilder().append("SELECT " + selectFields + " FROM t_bd_account a WHERE a.faccounttableid = ?",
                accountTableId);
        if (orgIds != null && !orgIds.isEmpty()) {
            sql.append(" AND (" + SHARED + " OR a.fid IN (SELECT u.fdataid FROM t_bd_account_u u WHERE ")
                    .appendIn("u.fuseorgid", orgIds).append("))");
        }
        if (endDate != null) {
            sql.append(" AND a.fstartdate <= ?", endDate);
        }
        if (startDate != null) {
            sql.append(" AND a.fenddate >= ?", startDate);
        }
        if (extFilter != null && !extFilter.getSQL().trim().isEmpty()) {
            sql.append(" AND (").appendSqlBuilder(extFilter).append(")");
        }
        return DB.queryDataSet(AccountUtils.class.getName() + "#queryHistoryAcct", DBRoute.of("gl"), sql);
    }
}
