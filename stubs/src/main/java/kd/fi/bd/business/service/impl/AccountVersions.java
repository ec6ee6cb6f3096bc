/*
 * Part of the base-data module's replacement: the account-version conditions its account
 * services share. An account version (bd_accountview) is valid on a date when its start date is on
 * or before and its end date on or after that date; an org may use it when it is shared by all
 * (control strategy 5, status C) or assigned to the org in t_bd_account_u.
 */
package kd.fi.bd.business.service.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.business.vo.AccLongNum;

final class AccountVersions {

    static final String ACCOUNT = "bd_accountview";

    private AccountVersions() {
    }

    /** The end date of a period. */
    static Date endDateOf(long periodId) {
        DynamicObject period = QueryServiceHelper.queryOne("bd_period", "enddate",
                new QFilter("id", "=", periodId).toArray());
        if (period == null) {
            throw new KDBizException("period " + periodId + " does not exist");
        }
        return period.getDate("enddate");
    }

    /** The versions of the table the orgs may use; no org limit for no orgs. */
    static List<QFilter> inTable(Collection<Long> orgIds, long accountTableId) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("accounttable", "=", accountTableId));
        if (orgIds != null && !orgIds.isEmpty()) {
            filters.add(new QFilter("ctrlstrategy", "=", "5").and("status", "=", "C")
                    .or(new QFilter("id", "in", assignedTo(orgIds))));
        }
        return filters;
    }

    /** The versions of the table the orgs may use, valid on the date. */
    static List<QFilter> validOn(Collection<Long> orgIds, long accountTableId, Date date) {
        List<QFilter> filters = inTable(orgIds, accountTableId);
        filters.add(new QFilter("startdate", "<=", date));
        filters.add(new QFilter("enddate", ">=", date));
        return filters;
    }

    /** Adds the caller's filters (left as they are), a long-number subtree limit and a flex limit. */
    static List<QFilter> narrow(List<QFilter> filters, List<QFilter> extFilters, Set<String> longNumbers,
            List<String> flexFields, long accountTableId) {
        if (extFilters != null) {
            extFilters.stream().filter(f -> f != null).forEach(filters::add);
        }
        if (longNumbers != null && !longNumbers.isEmpty()) {
            QFilter subtrees = null;
            for (String longNumber : longNumbers) {
                QFilter child = new AccLongNum(longNumber).getChildFilter();
                subtrees = subtrees == null ? child : subtrees.or(child);
            }
            filters.add(subtrees);
        }
        if (flexFields != null && !flexFields.isEmpty()) {
            filters.add(new QFilter("id", "in", carryingAll(flexFields, accountTableId)));
        }
        return filters;
    }

    /** The versions of the masters that the filters find, started on or before the date. */
    static List<QFilter> historyOf(List<QFilter> filters, long accountTableId, Date date) {
        Set<Long> masterIds = longs(ACCOUNT, "masterid", filters);
        List<QFilter> history = new ArrayList<>();
        history.add(new QFilter("accounttable", "=", accountTableId));
        history.add(new QFilter("masterid", "in", masterIds));
        history.add(new QFilter("startdate", "<=", date));
        return history;
    }

    static DataSet query(String selectFields, List<QFilter> filters) {
        return QueryServiceHelper.queryDataSet(AccountVersions.class.getName(), ACCOUNT, selectFields,
                filters.toArray(new QFilter[0]), null);
    }

    static Set<Long> longs(String entity, String field, List<QFilter> filters) {
        Set<Long> values = new HashSet<>();
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(AccountVersions.class.getName(), entity, field,
                filters.toArray(new QFilter[0]), null)) {
            for (Row row : dataSet) {
                values.add(row.getLong(0));
            }
        }
        return values;
    }

    /** The account versions assigned to the orgs. */
    private static Set<Long> assignedTo(Collection<Long> orgIds) {
        SqlBuilder sql = new SqlBuilder().append("select fdataid from t_bd_account_u where ")
                .appendIn("fuseorgid", orgIds.toArray());
        Set<Long> ids = new HashSet<>();
        try (DataSet dataSet = DB.queryDataSet(AccountVersions.class.getName(), DBRoute.of("fi"), sql)) {
            for (Row row : dataSet) {
                ids.add(row.getLong(0));
            }
        }
        return ids;
    }

    /** The versions of the table that carry every flex field as a check item. */
    private static Set<Long> carryingAll(List<String> flexFields, long accountTableId) {
        Set<Long> ids = null;
        for (String flexField : flexFields) {
            List<QFilter> filters = new ArrayList<>();
            filters.add(new QFilter("accounttable", "=", accountTableId));
            filters.add(new QFilter("checkitementry.asstactitem.flexfield", "=", flexField));
            Set<Long> carrying = longs(ACCOUNT, "id", filters);
            if (ids == null) {
                ids = carrying;
            } else {
                ids.retainAll(carrying);
            }
        }
        return ids;
    }
}
