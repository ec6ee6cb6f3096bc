/*
 * Resolves the account ids a voucher report should cover, either from explicit account master ids
 * or from long-number ranges with flex fields. The static getAcctIds looks up the registered
 * implementation through GLServiceFactory and picks one of the two. Balance filtering narrows
 * master ids to those with balance rows in a list of periods, and the default overloads only build
 * that list.
 */
package kd.fi.gl.interfaces.service.rpt;

import java.util.List;
import java.util.Set;

import kd.fi.bd.util.BalancePeriodQueryOptimizer;
import kd.fi.bd.util.PeriodUtil;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.configuration.ReportConfiguration;

public interface RptVchAccountFilterService {

    static Set<Long> getAcctIds(List<Long> org, long acctTable,
                                long beginPeriod, long endPeriod,
                                Set<Long> specificMIds, List<String> flexFields, Set<String> acctLongNumRange) {
        RptVchAccountFilterService svc = GLServiceFactory.getService(RptVchAccountFilterService.class);
        // A non-null set wins even when empty, so flexFields and acctLongNumRange are then
        // ignored; pass null to match by long numbers.
        if (specificMIds != null) {
            return svc.getAcctIdsByMIds(org, acctTable, beginPeriod, endPeriod, specificMIds);
        } else {
            return svc.getAcctIdsByLongNums(org, acctTable, beginPeriod, endPeriod, flexFields, acctLongNumRange);
        }
    }

    Set<Long> getAcctIdsByMIds(List<Long> orgs, long acctTable,
                               long beginPeriod, long endPeriod,
                               Set<Long> acctMIds);

    Set<Long> getAcctIdsByLongNums(List<Long> orgs, long acctTable,
                                   long beginPeriod, long endPeriod,
                                   List<String> flexFields, Set<String> acctLongNumRange);

    /**
     * 根据科目条件范围从期初余额表中查询存在过，且与本期相关的科目
     * 1.在开始、截止区间存在
     *
     * @param orgs
     * @param beginPeriod
     * @param endPeriod
     * @param acctMIds
     * @return
     */
    default Set<Long> filterAcctMIdsByBalance(List<Long> orgs,
                                              long beginPeriod, long endPeriod,
                                              Set<Long> acctMIds) {

        // Expands the range into every period id from begin to end, so only balances inside the
        // range count.
        return filterAcctMIdsByBalance(orgs, PeriodUtil.getPeriodIds(beginPeriod, endPeriod), acctMIds);
    }

    Set<Long> filterAcctMIdsByBalance(List<Long> orgs,
                                      List<Long> periodIds,
                                      Set<Long> acctMIds);

    /**
     * 根据科目条件范围从期初余额表中查询存在过的
     * 1.开始截止区间存在
     * 2.在开始、截止区间前已存在，且截止区间存在
     *
     * @param orgs
     * @param endPeriod
     * @param acctMIds
     * @return
     */
    default Set<Long> filterAcctMIdsByBalance(List<Long> orgs,
                                              long endPeriod,
                                              Set<Long> acctMIds) {
        // Keeps only periods up to endPeriod in which the balance table shows business for these
        // organizations.
        List<Long> periods = BalancePeriodQueryOptimizer.getBizHappenPeriods(
                "t_" + ReportConfiguration.getBalEntity(),
                orgs.toArray(new Long[0]),
                PeriodUtil.getPeriodIds("<=", endPeriod)
        );

        return filterAcctMIdsByBalance(orgs, periods, acctMIds);

    }
}
