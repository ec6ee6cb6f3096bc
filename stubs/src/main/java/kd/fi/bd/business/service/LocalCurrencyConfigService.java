/*
 * Replacement of the base-data module's local-currency configuration service: the extra local
 * currencies enabled for an org's book type, from bd_localcurrencyconfig, in seq order.
 */
package kd.fi.bd.business.service;

import java.util.Collection;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.business.vo.LocalCurrencyConfigVO;

public class LocalCurrencyConfigService {

    public static Collection<LocalCurrencyConfigVO> queryEnableCurrencies(long orgId, long bookTypeId) {
        return QueryServiceHelper.query("bd_localcurrencyconfig", "seq, key",
                new QFilter("org", "=", orgId).and("booktype", "=", bookTypeId).and("enable", "=", true).toArray(),
                "seq").stream()
                .map(row -> new LocalCurrencyConfigVO(row.getInt("seq"), row.getString("key")))
                .collect(Collectors.toList());
    }
}
