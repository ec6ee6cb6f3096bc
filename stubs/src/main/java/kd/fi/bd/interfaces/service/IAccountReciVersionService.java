/*
 * Replacement of the base-data module's service of reciprocal-account versions: the account
 * masters of a table checked on reciprocal (accheck) items. Implemented by
 * AccountReciVersionServiceImpl.
 */
package kd.fi.bd.interfaces.service;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import kd.fi.bd.vo.AccCheckAccountInfo;

public interface IAccountReciVersionService {

    /**
     * The checked masters of the table the org may use, limited to the given masters unless they
     * are null or empty; periodId 0 takes every version, another period only those valid at its end.
     */
    Set<AccCheckAccountInfo> queryAccheckAccounts(Long orgId, Long accountTableId, long periodId,
            Set<Long> masterIds);

    /** As above, org by org. */
    Map<Long, Set<AccCheckAccountInfo>> queryAccheckAccounts(Collection<Long> orgIds, Long accountTableId,
            long periodId, Set<Long> masterIds);

    /** As queryAccheckAccounts, for a table the org may no longer be using (such as an old one). */
    Set<AccCheckAccountInfo> queryHistorAccheckAccounts(Long orgId, Long accountTableId, long periodId,
            Set<Long> masterIds);

    /** The ids of the checked versions the org may use of the account's master; empty if there are none. */
    Set<Long> queryCurrOrgAccCheckIdsById(Long orgId, Long accountId);
}
