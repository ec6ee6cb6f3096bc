/*
 * Checks the account-id queries that report filters rely on, against accounts and balances loaded
 * from two scripts. The first test calls each helper directly with an org list, account table 1, a
 * period range and account numbers. The second test builds a FilterInfo and turns it into a
 * QueryParamRpt through QueryParamFactory. It then runs the scope-based helpers with
 * "fi.bd.account.querypattern" set to COMPARE, and a finally block clears that property again.
 * Results are compared as sets, so the order of the ids is not checked.
 */
package kd.fi.gl.business.service.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.business.service.rpt.ReportAccountServiceImpl;
import kd.fi.gl.interfaces.service.rpt.IReportAccountService;
import kd.fi.gl.interfaces.service.rpt.RptVchAccountFilterService;
import kd.fi.gl.report.QueryParamFactory;
import kd.fi.gl.report.QueryParamRpt;

/** The accounts of report filters, on report/scope.sql and balance.sql. */
class RptAccountJobsTest {

    /**
     * The start and end periods that both tests pass to the queries.
     */
    private static final long P1 = 120240012L;
    private static final long P3 = 120250002L;

    @BeforeEach
    void load() {
        Host.start("src/test/resources/report/scope.sql", "src/test/resources/report/balance.sql");
    }

    /**
     * Boxes the expected ids into a set, so order and duplicates do not affect the comparisons.
     */
    private static Set<Long> ids(long... ids) {
        return Arrays.stream(ids).boxed().collect(Collectors.toSet());
    }

    /**
     * Collects the account numbers passed as filter arguments into a set.
     */
    private static Set<String> numbers(String... numbers) {
        return new HashSet<>(Arrays.asList(numbers));
    }

    @Test
    void accountSetsValidAtTheEndPeriodWithHistoryVersions() {
        // 112201's subtree for org 3, which may not use Others (11220102)
        assertEquals(ids(112201, 11220101), RptAccountServiceHelper.queryAccountIds2(Collections.singletonList(3L), 1,
                P3, numbers("1122_112201"), null));
        // queryAccountData returns rows of the requested "id" field, and getLongs reads that
        // column into a set. Unlike the first query, this result holds 1122 itself and 1122022
        // besides the subtree of 112201.
        IReportAccountService svc = GLServiceFactory.getService(IReportAccountService.class);
        assertEquals(ids(1122, 112201, 11220101, 1122022), ReportAccountServiceImpl.getLongs(
                svc.queryAccountData(Collections.singletonList(3L), 1, P3, "id", numbers("1122"), null), "id"));
        // the accounts with customers below 1122 and their earlier versions; at the end of 2024 Foreign had none
        List<Long> north = Collections.singletonList(2L);
        // Over the range P1 to P3, org 2 gets three ids, 112202 among them. Narrowing the range to
        // P1 alone leaves only 11220101.
        assertEquals(ids(11220101, 1122022, 112202), RptAccountServiceHelper.queryHistoryAccountIdsByAssistItems(north,
                1, P1, P3, numbers("1122"), Collections.singletonList("f0701"), null));
        assertEquals(ids(11220101), RptAccountServiceHelper.queryHistoryAccountIdsByAssistItems(north, 1, P1, P1,
                numbers("1122"), Collections.singletonList("f0701"), null));
        // voucher reports keep the accounts with balances: org 3 has none on Foreign
        assertEquals(ids(1002, 11220101), RptVchAccountFilterService.getAcctIds(Collections.singletonList(3L), 1, P1, P3,
                ids(112202, 11220102, 1002, 11220101), null, null));
    }

    @Test
    void theOldAndTheNewAccountQueriesAgree() {
        // Builds a filter with org 2, book type 1, account table 1, the range P1 to P3 and account
        // 1122, plus an "in" flex item on f0701 with an empty value set.
        FilterInfo filter = new FilterInfo();
        filter.addFilterItem("org", BusinessDataServiceHelper.loadSingle(2L, "bos_org"));
        filter.addFilterItem("booktype", 1L);
        filter.addFilterItem("accounttable", 1L);
        filter.addFilterItem("startperiod", P1);
        filter.addFilterItem("endperiod", P3);
        DynamicObjectCollection accounts = new DynamicObjectCollection();
        accounts.add(BusinessDataServiceHelper.loadSingle(1122L, "bd_accountview"));
        filter.addFilterItem("account", accounts);
        filter.getFlexFilterItems().add(new FilterItemInfo("f0701", new HashSet<>(), "in"));
        // The scope is built for the "gl_rpt_subsidiaryledger" report before the query pattern is
        // set. All three queries below read org, book, range and accounts from this scope.
        QueryParamRpt scope = QueryParamFactory.createOrGetWithThreadCache(filter, "gl_rpt_subsidiaryledger");
        // Cleared in finally so later tests run without this pattern.
        System.setProperty("fi.bd.account.querypattern", "COMPARE");
        try {
            // The query named for assist items returns two ids, and its history variant adds
            // 112202. The history query without assist items returns all six ids under 1122.
            assertEquals(ids(11220101, 1122022), RptAccountServiceHelper.queryAcctIdsByEOrgAndAssistItems(scope, null));
            assertEquals(ids(11220101, 1122022, 112202),
                    RptAccountServiceHelper.queryHistoryAcctIdsByEOrgAndAssistItems(scope, null));
            assertEquals(ids(1122, 112201, 11220101, 11220102, 112202, 1122022),
                    RptAccountServiceHelper.queryHistoryAccountIdsByEOrg(scope, null));
        } finally {
            System.clearProperty("fi.bd.account.querypattern");
        }
    }
}
