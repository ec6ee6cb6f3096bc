/*
 * Replacement of the base-data module's local-currency query service: for each org and book type,
 * its enabled extra local currencies by key (the name a report's currency choice uses), from
 * bd_localcurrencyconfig.
 */
package kd.fi.bd.business.service;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.business.vo.AccountBookMCVO;

public class LocalCurrencyQueryService {

    /** Row org, column book type: key to currency of each enabled extra local currency. */
    public static Table<Long, Long, Map<String, AccountBookMCVO.Info>> batchQueryMulCurrency(Collection<Long> orgIds,
            long bookTypeId) {
        Table<Long, Long, Map<String, AccountBookMCVO.Info>> result = HashBasedTable.create();
        for (DynamicObject row : QueryServiceHelper.query("bd_localcurrencyconfig", "org, key, currency",
                new QFilter("org", "in", orgIds).and("booktype", "=", bookTypeId).and("enable", "=", true)
                        .toArray(), "seq")) {
            Map<String, AccountBookMCVO.Info> infos = result.get(row.getLong("org"), bookTypeId);
            if (infos == null) {
                infos = new LinkedHashMap<>();
                result.put(row.getLong("org"), bookTypeId, infos);
            }
            infos.put(row.getString("key"), new AccountBookMCVO.Info(row.getLong("currency")));
        }
        return result;
    }
}
