/*
 * Checks how report query scopes are built from a report filter and how subsidiary-ledger rows are
 * totalled, on scope.sql and balance.sql, which are reloaded before each test. QueryParamFactory,
 * MulOrgQPRpt and CashFlowQueryParam turn the org, view, currency and flex filters into entity
 * orgs, org and currency types, cash-flow items and assist groups. ReportBalanceUtil takes opening
 * rows and voucher rows and produces running balances with period and year totals. It also merges
 * the opening rows of a group and puts batch values back into the filter. The helpers build every
 * filter from one base of book type 1, account table 1 and base currency, varying the org, the
 * view and the periods.
 */
package kd.fi.gl.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.algo.CacheHint;
import kd.bos.algo.DataType;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.PersistedArrayRow;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportBatchQueryInfo;
import kd.bos.entity.report.ReportCacheManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.gl.report.subsidiary.SubsidiaryReportDatasetBuilder;
import kd.fi.gl.report.subsidiary.SubsidiaryRow;
import kd.fi.gl.util.GLUtil;

/** Report query scopes and subsidiary-ledger arithmetic, on report/scope.sql and balance.sql. */
class ReportScopeJobsTest {

    /**
     * These are period ids for filters and rows; the ledger tests give rows in P1 the year 2024
     * and rows in P2 and P3 the year 2025, which is why year totals restart at P2.
     */
    private static final long P1 = 120240012L;
    private static final long P2 = 120250001L;
    private static final long P3 = 120250002L;

    @BeforeEach
    void load() {
        Host.start("src/test/resources/report/scope.sql", "src/test/resources/report/balance.sql");
    }

    /** The filter of org (and view 10), book type 1, table 1, P2..P3 in base currency. */
    private static FilterInfo filter(long org, boolean view) {
        FilterInfo filter = new FilterInfo();
        // The org is passed as a loaded bos_org object and the view as a loaded bos_org_biz
        // object, not as ids.
        filter.addFilterItem("org", BusinessDataServiceHelper.loadSingle(org, "bos_org"));
        if (view) {
            filter.addFilterItem("orgview", BusinessDataServiceHelper.loadSingle(10L, "bos_org_biz"));
        }
        filter.addFilterItem("booktype", 1L);
        filter.addFilterItem("accounttable", 1L);
        filter.addFilterItem("startperiod", P2);
        filter.addFilterItem("endperiod", P3);
        filter.addFilterItem("currency", "basecurrency");
        return filter;
    }

    /** The cash-flow filter: dates of P2..P3, assists shown, customers chosen (none: any). */
    private static FilterInfo cashFlowFilter(long org, Long... customers) {
        FilterInfo filter = filter(org, true);
        filter.addFilterItem("startdate", "2025-01-01");
        filter.addFilterItem("enddate", "2025-02-28");
        filter.addFilterItem("showassist", true);
        // The customers go into flex item f0701 with the operator in, and a call with none adds an
        // empty set rather than leaving the item out.
        filter.getFlexFilterItems().add(new FilterItemInfo("f0701", new HashSet<>(Arrays.asList(customers)), "in"));
        return filter;
    }

    private static Set<Long> ids(long... ids) {
        return Arrays.stream(ids).boxed().collect(Collectors.toSet());
    }

    @Test
    void theScopeOfAGroupIsItsAccountingOrgsCachedPerThread() {
        ReportQueryParam param = new ReportQueryParam(filter(1, true), new HashMap<>());
        // For group org 1 with view 10, the factory returns a MulOrgQPRpt whose entity orgs are 2
        // and 3.
        QueryParamRpt scope = QueryParamFactory.createOrGetWithThreadCache(param, "gl_rpt_generalledger", false);
        assertTrue(scope instanceof MulOrgQPRpt);
        assertEquals(ids(2, 3), new HashSet<>(scope.getAllEntityOrgs()));
        assertEquals(OrgType.VIRTUAL_S, scope.getOrgType());
        assertEquals(CurType.NATIVE, scope.getCurType());
        assertEquals(1L, scope.getCurrency());
        // A repeat call in the same thread with the same arguments returns the cached instance,
        // while changing the third argument to true yields a different one.
        assertSame(scope, QueryParamFactory.createOrGetWithThreadCache(param, "gl_rpt_generalledger", false));
        assertNotSame(scope, QueryParamFactory.createOrGetWithThreadCache(param, "gl_rpt_generalledger", true));
        // Batch info backed by an empty cached dataset still lets the two-argument overload cache
        // its result.
        param.setByBatchInfo(new ReportBatchQueryInfo(GLUtil.getEmptyDS(getClass()).cache(new CacheHint()),
                Collections.emptyList()));
        QueryParamRpt batch = QueryParamFactory.createOrGetWithThreadCache(param, "gl_rpt_generalledger");
        assertSame(batch, QueryParamFactory.createOrGetWithThreadCache(param, "gl_rpt_generalledger"));
        // The filter-only overload for org 2, without a view, on the subsidiary ledger gives a
        // plain QueryParamRpt rather than a subclass.
        assertEquals(QueryParamRpt.class,
                QueryParamFactory.createOrGetWithThreadCache(filter(2, false), "gl_rpt_subsidiaryledger").getClass());
    }

    @Test
    void onlyViewableOrgsCountAndOneOrgWithABookIsAnEntity() {
        // The same group filter under the subledger form id yields no entity orgs at all.
        assertTrue(new MulOrgQPRpt(filter(1, true), "gl_rpt_subledger").getAllEntityOrgs().isEmpty());
        FilterInfo allCurrencies = filter(2, false);
        allCurrencies.addFilterItem("currency", "allcurrency");
        MulOrgQPRpt scope = new MulOrgQPRpt(allCurrencies, "gl_rpt_generalledger");
        // A single org 2 with all currencies gives an ENTITY scope of FOREIGN currency type, where
        // the group in base currency gave VIRTUAL_S and NATIVE.
        assertEquals(OrgType.ENTITY, scope.getOrgType());
        assertEquals(CurType.FOREIGN, scope.getCurType());
    }

    @Test
    void theCashFlowScopeOfAGroupTakesTheItemsOfItsBranches() {
        FilterInfo filter = cashFlowFilter(1, 801L);
        CashFlowQueryParam scope = new CashFlowQueryParam(filter, "gl_rpt_cashflow", new ReportQueryParam(filter, new HashMap<>()));
        // Customer 801 limits the assist groups to 51 and 53, while the items by assist type, 11,
        // 12 and 14, equal the cash-flow items.
        assertEquals(ids(11, 12, 14), scope.getCashFlowItemIdsByAssistType());
        assertEquals(ids(2), scope.getCashFlowSuppleItemIds());
        assertEquals(ids(51, 53), scope.getAssgrpIds());
        assertEquals(ids(11, 12, 14), scope.getCashflowItems());
        // The period end by query type is the filter's end, P3, and with no custom item filter set
        // the master ids stay null.
        assertEquals(P3, scope.getPeriodEndIdByQueryType());
        assertNull(scope.getCustomFilteredItemMasterIds());
    }

    @Test
    void aGroupChosenWithOneOfItsBranchesTakesAllItsBranches() {
        FilterInfo ledger = filter(1, false);
        FilterInfo cashFlow = cashFlowFilter(1, 801L);
        DynamicObjectCollection orgs = new DynamicObjectCollection();
        orgs.add(BusinessDataServiceHelper.loadSingle(1L, "bos_org"));
        orgs.add(BusinessDataServiceHelper.loadSingle(2L, "bos_org"));
        ledger.addFilterItem("orgs", orgs);
        cashFlow.addFilterItem("orgs", orgs);
        // Choosing group 1 together with its branch 2 gives the same entity orgs 2 and 3, and the
        // same items, as the group alone, not just those of the branch.
        assertEquals(ids(2, 3), new HashSet<>(new MulOrgQPRpt(ledger, "gl_rpt_generalledger").getAllEntityOrgs()));
        CashFlowQueryParam scope = new CashFlowQueryParam(cashFlow, "gl_rpt_cashflow", new ReportQueryParam(cashFlow, new HashMap<>()));
        assertEquals(ids(11, 12, 14), scope.getCashFlowItemIdsByAssistType());
    }

    @Test
    void anOrgWithoutBranchesKeepsItsItemsAndNoValueLetsEveryGroupPass() {
        FilterInfo filter = cashFlowFilter(2);
        CashFlowQueryParam scope = new CashFlowQueryParam(filter, "gl_rpt_cashflow", new ReportQueryParam(filter, new HashMap<>()));
        // Org 2 alone gives items 11 and 12; item 14, present for group 1, is absent here.
        assertEquals(ids(11, 12), scope.getCashflowItems());
        // The empty customer set lets every group pass, so the ids include 0 along with 51, 52 and
        // 53.
        assertEquals(ids(0, 51, 52, 53), scope.getAssgrpIds());
    }

    private static SubsidiaryRow row(String type, String group, long period, int year, int debit, int credit, int end) {
        SubsidiaryRow row = new SubsidiaryRow();
        row.setRowtype(type);
        row.setGroupKey(group);
        row.setPeriodId(period);
        row.setPeriodYear(year);
        // Every row gets account direction 1, under which a positive end reads direction 1 and a
        // negative end reads -1, as the tests assert.
        row.setAccountDc(1);
        row.setDebitLocal(BigDecimal.valueOf(debit));
        row.setCreditLocal(BigDecimal.valueOf(credit));
        row.setEndLocal(BigDecimal.valueOf(end));
        return row;
    }

    private static SubsidiaryRow voucher(String number, String group, long period, int year, int debit, int credit) {
        // A voucher row has type 2 and an end of its own debit minus credit, but the output shows
        // the running balance in its place.
        SubsidiaryRow row = row("2", group, period, year, debit, credit, debit - credit);
        row.setVoucherKey(number);
        return row;
    }

    /** The subsidiary ledger of org 2 from P1 to P3, zero groups shown or not. */
    private static ReportQueryParam ledger(boolean noZero) {
        FilterInfo filter = filter(2, false);
        // The start moves to P1 to match the period map built from P1 to P3.
        filter.addFilterItem("startperiod", P1);
        filter.addFilterItem("nodisplayforzero", noZero);
        Map<String, Object> custom = new HashMap<>();
        // The scope goes in under QUERY_PARAM_RPT, beside the period map and the period and year
        // labels.
        custom.put(ReportBalanceUtil.QUERY_PARAM_RPT, QueryParamFactory.createOrGetWithThreadCache(filter, "gl_rpt_subsidiaryledger"));
        custom.put("periodMap", SubsidiaryReportDatasetBuilder.initPeriodMap(P1, P3));
        custom.put("periodVoucherDesc", "period");
        custom.put("yearVoucherDesc", "year");
        return new ReportQueryParam(filter, custom);
    }

    private static List<String> text(List<SubsidiaryRow> rows) {
        // Each row prints as type:debit/credit/end/direction, with the direction printed as null
        // when it was never set.
        return rows.stream().map(r -> r.getRowtype() + ":" + r.getDebitLocal() + "/" + r.getCreditLocal() + "/"
                + r.getEndLocal() + "/" + r.getEndDC()).collect(Collectors.toList());
    }

    @Test
    void runningBalancesWithPeriodAndYearTotals() {
        // 11220101 of org 2 for customer Alpha (opening 1000, of it 1000 debited this year) and Beta
        SubsidiaryRow alpha = row("1", "alpha", 0, 2024, 0, 0, 1000);
        alpha.setYearDebitLocal(BigDecimal.valueOf(1000));
        // V202 is listed before V201, yet V201's debit of 500 comes out first, so the vouchers
        // appear in voucher-key order here.
        List<SubsidiaryRow> vouchers = new ArrayList<>(Arrays.asList(voucher("V202", "alpha", P1, 2024, 0, 300),
                voucher("V201", "alpha", P1, 2024, 500, 0), voucher("V203", "beta", P2, 2025, 800, 0),
                voucher("V205", "beta", P3, 2025, 0, 400)));
        List<SubsidiaryRow> rows = ReportBalanceUtil.calculateWithPeriodBegin(ledger(false),
                Arrays.asList(alpha, row("1", "beta", 0, 2024, 0, 0, 0)), vouchers);
        // Alpha runs 1000 + 500 = 1500, then 1500 - 300 = 1200, and its P1 year debit of 1500 adds
        // the opening row's 1000 to the 500. In P2 and P3, year 2025, both totals restart at zero
        // while the balance carries over. Beta opens at 0 with direction 0 and gets P1 totals
        // without any voucher. It then runs to 800 and to 800 - 400 = 400, and its P3 year total
        // keeps the 800 from P2. Type 1 is the opening row, 2 a voucher, 4 a period total and 5 a
        // year total.
        assertEquals(Arrays.asList("1:0/0/1000/1", "2:500/0/1500/1", "2:0/300/1200/1", "4:500/300/1200/1",
                "5:1500/300/1200/1", "4:0/0/1200/1", "5:0/0/1200/1", "4:0/0/1200/1", "5:0/0/1200/1",
                "1:0/0/0/0", "4:0/0/0/0", "5:0/0/0/0", "2:800/0/800/1", "4:800/0/800/1", "5:800/0/800/1",
                "2:0/400/400/1", "4:0/400/400/1", "5:800/400/400/1"), text(rows));
        // opening rows of one group from two balance rows are merged
        List<SubsidiaryRow> grouped = ReportBalanceUtil.groupBalance(new ArrayList<>(Arrays.asList(
                row("1", "beta", 0, 2025, 0, 0, 700), row("1", "alpha", 0, 2025, 0, 0, 500), row("1", "beta", 0, 2025, 0, 0, -250))));
        // The beta rows of 700 and -250 merge into 450, and alpha is listed first although it came
        // second; neither row gets a direction, so both print null.
        assertEquals(Arrays.asList("1:0/0/500/null", "1:0/0/450/null"), text(grouped));
    }

    @Test
    void aNegativeBalanceTurnsItsSideAndAGroupWithoutVouchersMayBeLeftOut() {
        List<SubsidiaryRow> rows = ReportBalanceUtil.calculateWithPeriodBegin(ledger(false),
                Collections.singletonList(row("1", "g", 0, 2024, 0, 0, -100)), new ArrayList<>());
        // An opening of -100 prints as 100 with direction -1.
        assertEquals("1:0/0/100/-1", text(rows).get(0));
        // With nodisplayforzero set, the same group without vouchers produces no rows at all, even
        // though its balance is not zero.
        assertTrue(ReportBalanceUtil.calculateWithPeriodBegin(ledger(true),
                Collections.singletonList(row("1", "g", 0, 2024, 0, 0, -100)), new ArrayList<>()).isEmpty());
    }

    @Test
    void clearCustomParamPutsTheBatchValuesBackUnlessTheBatchIsByOrg() {
        ReportQueryParam param = new ReportQueryParam(cashFlowFilter(2, 801L, 802L), new HashMap<>());
        param.getCustomParam().put(ReportConstant.PAGEID, "page1");
        // The custom parameter holds the batch value 802 for f0701, beside the filter's 801 and
        // 802.
        param.getCustomParam().put("f0701", ids(802));
        RowMeta meta = new RowMeta(new String[]{"type"}, new DataType[]{DataType.StringType});
        List<Row> byOrg = Collections.singletonList(new PersistedArrayRow(meta, new Object[]{"ORG"}));
        // The type column of the batch row, here ORG, decides whether the batch value is put back
        // into the filter.
        param.setByBatchInfo(new ReportBatchQueryInfo(null, byOrg));
        ReportBalanceUtil.clearCustomParam(param);
        // A batch by ORG leaves the flex filter at 801 and 802.
        assertEquals(ids(801, 802), param.getFilter().getFlexFilterItems().get(0).getValue());
        List<Row> byGroup = Collections.singletonList(new PersistedArrayRow(meta, new Object[]{"AUX_EXPORT_GROUP"}));
        param.setByBatchInfo(new ReportBatchQueryInfo(null, byGroup));
        ReportBalanceUtil.clearCustomParam(param);
        // A batch by AUX_EXPORT_GROUP replaces the filter's customers with the 802 from the custom
        // parameter.
        assertEquals(ids(802), param.getFilter().getFlexFilterItems().get(0).getValue());
        // The param is also stored in the report cache under its page id, page1, as the same
        // instance.
        assertSame(param, ReportCacheManager.getInstance().getCache().getReportQueryParam("page1"));
    }
}
