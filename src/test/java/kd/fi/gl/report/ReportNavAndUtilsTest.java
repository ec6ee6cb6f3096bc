/*
 * Exercises ReportUtils, the subledger drill-down and the context store of a batched report
 * against utils-ledger.sql, which is reloaded before each test. One group of assertions nets the
 * debit and credit columns of balance rows by account direction. It also resolves account tables
 * and account versions by date, period and flex field. The drill-down test drives
 * NavToSubLedgerRpt on a FormView that records the forms it shows, then reads back the report
 * filter and the voucher list's custom parameters. The last test saves a Context under a batched
 * query and checks what clearContext removes from the dataset cache.
 */
package kd.fi.gl.report;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.algo.Algo;
import kd.bos.algo.CacheHint;
import kd.bos.algo.CachedDataSet;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportBatchQueryInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.model.Context;

/** Report helpers, drill-down from a balance report, and the context of a batched report. */
class ReportNavAndUtilsTest {

    @BeforeEach
    void load() {
        Host.start("src/test/resources/report/utils-ledger.sql");
    }

    private static BigDecimal bd(long value) {
        return BigDecimal.valueOf(value);
    }

    /** Rows of master id, debit, credit, end balance and its direction, netted for the org. */
    private static List<Object[]> showByAccountDC(long org, Object[]... rows) {
        ShowByAccountDCParam param = new ShowByAccountDCParam(org, 1L, "0", List.of("local"),
                List.of(Tuple.create("debit", "credit")), List.of(Tuple.create("end", "dc")), false, List.of());
        // The rows are read back from this list after the call, so they go into a mutable
        // ArrayList rather than staying in the immutable List.of.
        List<Object[]> list = new ArrayList<>(List.of(rows));
        // Index 0 of each row holds the master id, and the map tells the method where the debit,
        // credit, end balance and direction sit.
        ReportUtils.showRowDataByActDC(param, list, Map.of("debitlocal", 1, "creditlocal", 2, "endlocal", 3, "dc", 4));
        return list;
    }

    @Test
    void rowsFollowTheAccountDirectionAndTheAccountTableVersionsAndFlexFieldsPickAccounts() {
        List<Object[]> rows = showByAccountDC(2L, new Object[] {11220101L, bd(500), bd(800), bd(-300), '借'},
                new Object[] {6001L, bd(100), bd(40), bd(-60), '贷'}, new Object[] {99L, bd(1), bd(2), bd(-3), '借'});
        // receivable (a debit account) nets to credit 300; revenue (credit) to debit 60; 99 is no account
        assertArrayEquals(new Object[] {11220101L, BigDecimal.ZERO, bd(300), bd(300), '贷'}, rows.get(0));
        assertArrayEquals(new Object[] {6001L, bd(60), BigDecimal.ZERO, bd(60), '借'}, rows.get(1));
        // An unmatched id leaves its row as it was given, negative end balance included.
        assertArrayEquals(new Object[] {99L, bd(1), bd(2), bd(-3), '借'}, rows.get(2));

        // org 2 changes from table 1 to table 2 in 2025-02
        assertEquals("2025-02", ReportUtils.isOverAcctVer(Date.valueOf("2025-01-10"), Date.valueOf("2025-02-15"), 1L,
                List.of(2L, 3L), 1L));
        // Both dates fall after the change, so no version boundary is crossed and null comes back.
        assertNull(ReportUtils.isOverAcctVer(Date.valueOf("2025-02-01"), Date.valueOf("2025-02-20"), 1L, List.of(2L, 3L), 1L));
        assertEquals(List.of(1L), ReportUtils.getVerAcctTable(2L, 1L, 1L, Date.valueOf("2025-01-31")));
        // From the change on, the list holds the new table 2 ahead of the old table 1.
        assertEquals(List.of(2L, 1L), ReportUtils.getVerAcctTable(2L, 1L, 1L, Date.valueOf("2025-02-28")));
        // For org 3 the same date still gives only table 1.
        assertEquals(List.of(1L), ReportUtils.getVerAcctTable(3L, 1L, 1L, Date.valueOf("2025-02-28")));

        // leaves with the customer in 2025-01: 11220101 and 1122022, widened by 112202 (1122022's older version)
        assertEquals(Set.of(11220101L, 112202L, 1122022L),
                ReportUtils.getAccIdsByFlexFields(List.of(2L), 1L, Set.of("f0001"), 120250001L));
        // The balance variant drops the widening by older versions and returns only the two
        // leaves.
        assertEquals(Set.of(11220101L, 1122022L),
                ReportUtils.getAccIdsByFlexFieldsForBalance(List.of(2L), 1L, Set.of("f0001"), 120250001L));
        // With f0003 added, 11220101 drops out while 112202 and 1122022 stay.
        assertEquals(Set.of(112202L, 1122022L),
                ReportUtils.getAccIdsByFlexFields(List.of(2L), 1L, Set.of("f0001", "f0003"), 120250001L));
    }

    @Test
    void beforeTheFirstOfTwoVersionsTheFirstTableIsTaken() {
        // org 3 changes from table 1 to table 2 in 2025-01 and from table 2 to table 3 in 2025-02
        DB.execute(DBRoute.of("gl"), "insert into t_gl_book_version (fid, forgid, fbooktypeid, foldaccttabid, faccounttableid,"
                + " fenableperiodid) values (62, 3, 1, 1, 2, 120250001), (63, 3, 1, 2, 3, 120250002)");
        // A date before the first version's enable period gives that version's old table 1, not
        // the later tables 2 or 3.
        assertEquals(List.of(1L), ReportUtils.getVerAcctTable(3L, 1L, 1L, Date.valueOf("2024-12-31")));
    }

    @Test
    void byTheOrgsParameterAnAccountKeepsItsOwnSideAndItsBalance() {
        List<Object[]> rows = showByAccountDC(3L, new Object[] {11220101L, bd(500), bd(800), bd(-300), '借'});
        // For org 3 the row keeps its side 借 and its negative end: the debit becomes 500 - 800 =
        // -300 and the credit becomes zero, where org 2 turned the same row to credit 300.
        assertArrayEquals(new Object[] {11220101L, bd(-300), BigDecimal.ZERO, bd(-300), '借'}, rows.get(0));
    }

    /**
     * The start and end periods are passed as loaded bd_period objects rather than ids.
     */
    private static ReportQueryParam balanceReportParam() {
        FilterInfo filter = new FilterInfo();
        filter.addFilterItem("org", 2L);
        filter.addFilterItem("periodtype", 1L);
        filter.addFilterItem("booktype", 1L);
        filter.addFilterItem("startperiod", BusinessDataServiceHelper.loadSingle(120240012L, "bd_period"));
        filter.addFilterItem("endperiod", BusinessDataServiceHelper.loadSingle(120250001L, "bd_period"));
        filter.addFilterItem("accounttable", 1L);
        filter.addFilterItem("currency", "basecurrency");
        ReportQueryParam param = new ReportQueryParam();
        param.setFilter(filter);
        return param;
    }

    @Test
    void aDrillDownOpensTheSubledgerFromTheBooksStartAndTheVouchersOfTheAccount() {
        // The FormView keeps every form it is asked to show, in order, so index 0 is the subledger
        // from apply and index 1 is the voucher list from openVoucher.
        FormView view = new FormView(new FormShowParameter(), null);
        NavToSubLedgerRpt nav = new NavToSubLedgerRpt.SLBuilder(balanceReportParam(), view).orgView(10L).orgId(2L)
                .accountId(112202L).number("1122").isDebit(true).build();
        nav.apply();
        nav.openVoucher();

        ReportShowParameter report = (ReportShowParameter) view.getShownForms().get(0);
        assertEquals("gl_rpt_subledger", report.getFormId());
        FilterInfo filter = report.getQueryParam().getFilter();
        // org 2's book starts in 2025-01, when master 112202 is version 1122022
        assertEquals(120250001L, filter.getLong("startperiod"));
        assertEquals(List.of(1122022L), filter.getValue("account"));

        ListShowParameter list = (ListShowParameter) view.getShownForms().get(1);
        assertEquals("gl_voucher", list.getBillFormId());
        // The booked-date range starts at the report's own start, 2024-12-01, and ends at
        // 2025-01-31, unlike the subledger's start period, which was moved to the book's start.
        assertArrayEquals(new Object[] {"2024-12-01", "2025-01-31"}, (Object[]) list.getCustomParam("bookeddate"));
        QFilter vouchers = QFilter.fromSerializedString((String) list.getCustomParam("filter"));
        Set<Long> ids = new TreeSet<>();
        // The org arrives as a string custom parameter and is parsed to Long before it joins the
        // deserialized voucher filter.
        for (DynamicObject voucher : QueryServiceHelper.query("gl_voucher", "id",
                new QFilter[] {vouchers, new QFilter("org", "=", Long.valueOf((String) list.getCustomParam("org")))})) {
            ids.add(voucher.getLong("id"));
        }
        // org 2's debits on 1122... in 2024-12 and 2025-01
        assertEquals(Set.of(201L, 202L, 203L), ids);

        // a builder's filter item is set once and then updated
        FilterInfo built = RptNavParamBuilder.create("gl_rpt_subledger").copy(filter, "currency").currency(1L)
                .org(List.of(2L, 3L)).finish().getQueryParam().getFilter();
        // Copying currency and then calling currency(1L) leaves one currency item that holds 1,
        // not two items.
        assertEquals(1, built.getFilterItems("currency").size());
        assertEquals(1L, built.getLong("currency"));
        // From the org list [2, 3], getLong reads back 2.
        assertEquals(2L, built.getLong("org"));
    }

    @Test
    void theContextOfABatchedQueryIsKeptUnderItsDataSetAndClearedWithTheDataSetsItNames() {
        // Both datasets are cached, so each has a cache id that can be stored now and looked up
        // afterwards.
        CachedDataSet batchBy = DB.queryDataSet("orgs", DBRoute.of("gl"), "select fid from t_org_org").cache(new CacheHint());
        CachedDataSet detail = DB.queryDataSet("rows", DBRoute.of("gl"), "select fid from t_gl_voucher").cache(new CacheHint());
        ReportQueryParam param = new ReportQueryParam();
        param.setByBatchInfo(new ReportBatchQueryInfo(batchBy, List.of()));
        // The query id of a batched param is the cache id of its batch-by dataset.
        assertEquals(batchBy.getCacheId(), TotalRptContextManager.findQueryID(param));

        Map<String, Object> repo = new HashMap<>();
        // The repo names the detail dataset by its cache id, and that is the entry clearContext
        // frees later.
        repo.put("detail", detail.getCacheId());
        repo.put("rows", 8);
        TotalRptContextManager.saveContext(param, new Context(repo));
        assertEquals(8, TotalRptContextManager.getContext(param).get().query("rows"));

        TotalRptContextManager.clearContext(param);
        assertFalse(TotalRptContextManager.getContext(param).isPresent());
        // clearContext drops the named detail dataset from the cache but leaves the batch-by
        // dataset in place.
        assertNull(Algo.getCacheDataSet(detail.getCacheId()));
        assertNotNull(Algo.getCacheDataSet(batchBy.getCacheId()));
    }
}
