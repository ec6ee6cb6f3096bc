/*
 * Replacement of the base-data module's account query facade over bd_accountview (see
 * AccountVersions for validity and use range). "Subordinate" queries take each given long number
 * with everything below it; "WithFlex" keeps accounts carrying every flex field; "WithHistory"
 * returns, for the accounts found, all their versions started by the period's end.
 */
package kd.fi.bd.business.service.impl;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.fi.bd.interfaces.service.account.IAccountQueryFacadeService;

public class AccountQueryFacadeServiceImpl implements IAccountQueryFacadeService {

    @Override
    public DataSet query(String selectFields, Collection<Long> orgIds, long accountTableId, long periodId,
            List<QFilter> filters) {
        return query(selectFields, orgIds, accountTableId, AccountVersions.endDateOf(periodId), filters);
    }

    @Override
    public DataSet query(String selectFields, Collection<Long> orgIds, long accountTableId, Date endDate,
            List<QFilter> filters) {
        Date date = endDate == null ? new Date() : endDate;
        return AccountVersions.query(selectFields, AccountVersions.narrow(
                AccountVersions.validOn(orgIds, accountTableId, date), filters, null, null, accountTableId));
    }

    @Override
    public DataSet queryWithHistory(String selectFields, Collection<Long> orgIds, long accountTableId, Date endDate,
            List<QFilter> filters) {
        Date date = endDate == null ? new Date() : endDate;
        return AccountVersions.query(selectFields, AccountVersions.historyOf(AccountVersions.narrow(
                AccountVersions.validOn(orgIds, accountTableId, date), filters, null, null, accountTableId),
                accountTableId, date));
    }

    @Override
    public DataSet queryUseAccountData(String selectFields, List<Long> orgIds, long accountTableId, Date endDate,
            List<QFilter> filters) {
        return query(selectFields, orgIds, accountTableId, endDate, filters);
    }

    @Override
    public DataSet queryAllSubordinateLatest(String selectFields, List<Long> orgIds, long accountTableId,
            List<QFilter> filters, Set<String> longNumbers) {
        return AccountVersions.query(selectFields, AccountVersions.narrow(
                AccountVersions.validOn(orgIds, accountTableId, new Date()), filters, longNumbers, null,
                accountTableId));
    }

    @Override
    public DataSet queryAllSubordinateWithHistory(String selectFields, List<Long> orgIds, long accountTableId,
            long endPeriodId, List<QFilter> filters, Set<String> longNumbers) {
        return AccountVersions.query(selectFields,
                history(null, orgIds, accountTableId, endPeriodId, filters, longNumbers));
    }

    @Override
    public Set<Long> queryId(List<Long> orgIds, long accountTableId, long periodId, List<QFilter> filters) {
        return AccountVersions.longs(AccountVersions.ACCOUNT, "id",
                subordinate(null, orgIds, accountTableId, periodId, filters, null));
    }

    @Override
    public DataSet queryAllSubordinate(String selectFields, List<Long> orgIds, long accountTableId, long endPeriodId,
            List<QFilter> filters, Set<String> longNumbers) {
        return AccountVersions.query(selectFields,
                subordinate(null, orgIds, accountTableId, endPeriodId, filters, longNumbers));
    }

    @Override
    public Set<Long> queryAllSubordinateId(List<Long> orgIds, long accountTableId, long endPeriodId,
            List<QFilter> filters, Set<String> longNumbers) {
        return AccountVersions.longs(AccountVersions.ACCOUNT, "id",
                subordinate(null, orgIds, accountTableId, endPeriodId, filters, longNumbers));
    }

    @Override
    public DataSet queryAllSubordinateWithFlex(List<String> flexFields, String selectFields, List<Long> orgIds,
            long accountTableId, long endPeriodId, List<QFilter> filters, Set<String> longNumbers) {
        return AccountVersions.query(selectFields,
                subordinate(flexFields, orgIds, accountTableId, endPeriodId, filters, longNumbers));
    }

    @Override
    public Set<Long> queryAllSubordinateWithHistoryId(List<Long> orgIds, long accountTableId, long endPeriodId,
            List<QFilter> filters, Set<String> longNumbers) {
        return AccountVersions.longs(AccountVersions.ACCOUNT, "id",
                history(null, orgIds, accountTableId, endPeriodId, filters, longNumbers));
    }

    @Override
    public DataSet queryAllSubordinateWithHistoryAndFlex(List<String> flexFields, String selectFields,
            List<Long> orgIds, long accountTableId, long endPeriodId, List<QFilter> filters,
            Set<String> longNumbers) {
        return AccountVersions.query(selectFields,
                history(flexFields, orgIds, accountTableId, endPeriodId, filters, longNumbers));
    }

    @Override
    public Set<Long> queryAllSubordinateWithHistoryAndFlexId(List<String> flexFields, List<Long> orgIds,
            long accountTableId, long endPeriodId, List<QFilter> filters, Set<String> longNumbers) {
        return AccountVersions.longs(AccountVersions.ACCOUNT, "id",
                history(flexFields, orgIds, accountTableId, endPeriodId, filters, longNumbers));
    }

    private static List<QFilter> subordinate(List<String> flexFields, List<Long> orgIds, long accountTableId,
            long endPeriodId, List<QFilter> filters, Set<String> longNumbers) {
        Date date = AccountVersions.endDateOf(endPeriodId);
        return AccountVersions.narrow(AccountVersions.validOn(orgIds, accountTableId, date), filters, longNumbers,
                flexFields, accountTableId);
    }

    private static List<QFilter> history(List<String> flexFields, List<Long> orgIds, long accountTableId,
            long endPeriodId, List<QFilter> filters, Set<String> longNumbers) {
        return AccountVersions.historyOf(
                subordinate(flexFields, orgIds, accountTableId, endPeriodId, filters, longNumbers), accountTableId,
                AccountVersions.endDateOf(endPeriodId));
    }
}
