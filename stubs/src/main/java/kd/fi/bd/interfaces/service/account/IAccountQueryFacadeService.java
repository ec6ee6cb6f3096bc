/*
 * Replacement of the base-data module's account query facade: the account versions
 * (bd_accountview) of an account table that orgs may use, valid at a period's end, optionally
 * limited to subtrees of long numbers and to accounts carrying given flex fields, and the
 * "history" variants that add every earlier version of the accounts found. Implemented by
 * AccountQueryFacadeServiceImpl.
 */
package kd.fi.bd.interfaces.service.account;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;

public interface IAccountQueryFacadeService {

    /** The versions valid at the period's end. */
    DataSet query(String selectFields, Collection<Long> orgIds, long accountTableId, long periodId,
            List<QFilter> filters);

    /** The versions valid on the date, or today for a null date. */
    DataSet query(String selectFields, Collection<Long> orgIds, long accountTableId, Date endDate,
            List<QFilter> filters);

    /** The versions valid on the date and every earlier version of their accounts. */
    DataSet queryWithHistory(String selectFields, Collection<Long> orgIds, long accountTableId, Date endDate,
            List<QFilter> filters);

    /** The orgs' account data valid on the date (one table here: the versions query by date gives). */
    DataSet queryUseAccountData(String selectFields, List<Long> orgIds, long accountTableId, Date endDate,
            List<QFilter> filters);

    /** The subtrees' versions valid today. */
    DataSet queryAllSubordinateLatest(String selectFields, List<Long> orgIds, long accountTableId,
            List<QFilter> filters, Set<String> longNumbers);

    DataSet queryAllSubordinateWithHistory(String selectFields, List<Long> orgIds, long accountTableId,
            long endPeriodId, List<QFilter> filters, Set<String> longNumbers);

    Set<Long> queryId(List<Long> orgIds, long accountTableId, long periodId, List<QFilter> filters);

    DataSet queryAllSubordinate(String selectFields, List<Long> orgIds, long accountTableId, long endPeriodId,
            List<QFilter> filters, Set<String> longNumbers);

    Set<Long> queryAllSubordinateId(List<Long> orgIds, long accountTableId, long endPeriodId, List<QFilter> filters,
            Set<String> longNumbers);

    DataSet queryAllSubordinateWithFlex(List<String> flexFields, String selectFields, List<Long> orgIds,
            long accountTableId, long endPeriodId, List<QFilter> filters, Set<String> longNumbers);

    Set<Long> queryAllSubordinateWithHistoryId(List<Long> orgIds, long accountTableId, long endPeriodId,
            List<QFilter> filters, Set<String> longNumbers);

    DataSet queryAllSubordinateWithHistoryAndFlex(List<String> flexFields, String selectFields, List<Long> orgIds,
            long accountTableId, long endPeriodId, List<QFilter> filters, Set<String> longNumbers);

    Set<Long> queryAllSubordinateWithHistoryAndFlexId(List<String> flexFields, List<Long> orgIds,
            long accountTableId, long endPeriodId, List<QFilter> filters, Set<String> longNumbers);
}
