/*
 * Replacement of the base-data module's service of reciprocal-account versions: the versions of
 * bd_accountview that the org may use (see AccountVersions) and that have a check item with
 * enaccheck set, gathered by master.
 */
package kd.fi.bd.business.service.impl;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.interfaces.service.IAccountReciVersionService;
import kd.fi.bd.vo.AccCheckAccountInfo;

public class AccountReciVersionServiceImpl implements IAccountReciVersionService {

    @Override
    public Set<AccCheckAccountInfo> queryAccheckAccounts(Long orgId, Long accountTableId, long periodId,
            Set<Long> masterIds) {
        List<QFilter> filters = periodId == 0
                ? AccountVersions.inTable(Collections.singletonList(orgId), accountTableId)
                : AccountVersions.validOn(Collections.singletonList(orgId), accountTableId,
                        AccountVersions.endDateOf(periodId));
        filters.add(new QFilter("checkitementry.enaccheck", "=", true));
        if (masterIds != null && !masterIds.isEmpty()) {
            filters.add(new QFilter("masterid", "in", masterIds));
        }
        Map<Long, AccCheckAccountInfo> infos = new LinkedHashMap<>();
        try (DataSet versions = AccountVersions.query("id, masterid, startdate, enddate", filters)) {
            for (Row row : versions) {
                Long masterId = row.getLong("masterid");
                infos.computeIfAbsent(masterId, AccCheckAccountInfo::new)
                        .addVersion(row.getLong("id"), row.getDate("startdate"), row.getDate("enddate"));
            }
        }
        return new HashSet<>(infos.values());
    }

    @Override
    public Map<Long, Set<AccCheckAccountInfo>> queryAccheckAccounts(Collection<Long> orgIds, Long accountTableId,
            long periodId, Set<Long> masterIds) {
        Map<Long, Set<AccCheckAccountInfo>> result = new LinkedHashMap<>();
        for (Long orgId : orgIds) {
            result.put(orgId, queryAccheckAccounts(orgId, accountTableId, periodId, masterIds));
        }
        return result;
    }

    @Override
    public Set<AccCheckAccountInfo> queryHistorAccheckAccounts(Long orgId, Long accountTableId, long periodId,
            Set<Long> masterIds) {
        return queryAccheckAccounts(orgId, accountTableId, periodId, masterIds);
    }

    @Override
    public Set<Long> queryCurrOrgAccCheckIdsById(Long orgId, Long accountId) {
        DynamicObject account = QueryServiceHelper.queryOne(AccountVersions.ACCOUNT, "masterid, accounttable",
                new QFilter("id", "=", accountId).toArray());
        Set<Long> ids = new HashSet<>();
        if (account != null) {
            queryAccheckAccounts(orgId, account.getLong("accounttable"), 0L,
                    Collections.singleton(account.getLong("masterid"))).forEach(info -> ids.addAll(info.getAccountIds()));
        }
        return ids;
    }
}
