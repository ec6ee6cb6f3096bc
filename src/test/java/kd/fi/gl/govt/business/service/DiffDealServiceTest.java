package kd.fi.gl.govt.business.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.ext.fi.thread.ThreadService;
import kd.bos.kdtx.sdk.session.ec.ECGlobalSession;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.govt.business.vo.DiffDealLineVO;
import kd.fi.gl.govt.business.vo.DiffDealResult;
import kd.fi.gl.govt.business.vo.DiffDealVO;
import kd.fi.gl.govt.constant.GovDiffType;
import kd.fi.gl.govt.enums.DiffTypeEnum;
import kd.fi.gl.govt.dtxservice.VoucherSynDiffParam;

/** Difference records of budget-book vouchers and their allocation to difference items. */
class DiffDealServiceTest {

    private static final String G = "src/test/resources/govt/";

    /** The rows of the query, each its values (numbers without trailing zeros) joined by spaces. */
    private static String rows(String sql) {
        return Host.show(sql).stream().map(row -> row.values().stream()
                .map(v -> v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : String.valueOf(v))
                .collect(Collectors.joining(" "))).collect(Collectors.joining("; "));
    }

    @BeforeEach
    void start() {
        Host.start(G + "book.sql", G + "vouchers.sql", G + "mapping.sql", G + "diffrecords.sql");
    }

    @Test
    void theDistributedStepRecordsTheVoucherEntriesAfterTheCommit() throws InterruptedException {
        Host.start(G + "book.sql", G + "vouchers.sql");
        try (TXHandle tx = TX.required()) {
            ECGlobalSession.begin("gl_voucher_submit", DBRoute.of("gl"), false);
            ECGlobalSession.register("fi", "gl", "DtxVoucherSynDiffService", new VoucherSynDiffParam(Set.of(71L, 72L), Set.of()), "");
            assertEquals("0", rows("select count(*) from t_gl_govdiffrecord"));
        }
        ThreadService.awaitSubmitted();

        assertEquals("done", rows("select fstatus from t_kdtx_branch"));
        // V71 differs (expense 100, budget expenditure 80): to be allocated; V72's sides are equal: no difference
        assertEquals("71 7101 5001 100 1; 71 7102 1002 100 1; 71 7103 7201 80 1; 71 7104 8001 80 1; 72 7201 1002 50 0; "
                + "72 7202 4001 50 0; 72 7203 8001 50 0; 72 7204 6001 50 0", rows("select fvoucherid, fvchentryid,"
                + " faccountid, flocamount, fdiffstatus from t_gl_govdiffrecord order by fvchentryid"));
    }

    @Test
    void aResyncOfAClearedVoucherTakesBackItsAllocationAndBalance() throws InterruptedException {
        Host.start(G + "book.sql", G + "vouchers.sql", G + "mapping.sql", G + "diffrecords.sql", G + "resync.sql");
        GLServiceFactory.getService(IDiffDealService.class).synDiffDeal(Set.of(71L), Set.of(71L));
        ThreadService.awaitSubmitted();

        // V71 to be allocated again, the stale record 815 deleted, its line and its item's only balance row gone
        assertEquals("811 1 9; 812 1 9; 813 1 9; 814 1 9", rows("select fid, fdiffstatus, fcreatorid from t_gl_govdiffrecord"
                + " where fvoucherid = 71 order by fid"));
        assertEquals("0 0", rows("select (select count(*) from t_gl_govdiffrecordentry) e, (select count(*) from t_gl_govdiffbal) b"));
        assertEquals("-20 -1 submit", rows("select famount, fcount, foperation from t_gl_govdiffbal_log where fcount < 0"));
    }

    @Test
    void aResyncOfAnAllocatedVoucherWhosePeriodMovedMovesItsBalance() throws InterruptedException {
        Host.start(G + "book.sql", G + "vouchers.sql", G + "mapping.sql", G + "diffrecords.sql", G + "resync.sql");
        DB.execute(DBRoute.of("gl"), "update t_gl_voucher set fperiodid = ? where fid = ?", new Object[]{120250002L, 71L});
        GLServiceFactory.getService(IDiffDealService.class).synDiffDeal(Set.of(71L), Set.of());
        ThreadService.awaitSubmitted();

        // still allocated, in 2025-02: the 20 on item 903 leaves 2025-01 and comes in 2025-02
        assertEquals("120250002 2 4", rows("select fperiodid, fdiffstatus, count(*) from t_gl_govdiffrecord where fvoucherid = 71"
                + " group by fperiodid, fdiffstatus"));
        assertEquals("8111 811 20 903", rows("select fentryid, fid, fdiffamount, fdiffitemid from t_gl_govdiffrecordentry"));
        assertEquals("903 120250002 20 20 1", rows("select fdiffitemid, fperiodid, famount, fyearamount, fcount from t_gl_govdiffbal"));
    }

    @Test
    void presetAllocatesTheDifferenceToTheMappedItem() throws InterruptedException {
        // V71: expense 100 against budget expenditure 80 leaves 20 on fund 8001 / expense 5001 -> item 903
        assertEquals(1, GLServiceFactory.getService(IDiffDealService.class).preset(Set.of(71L, 72L), false));
        ThreadService.awaitSubmitted();

        assertEquals("71 2; 72 0", rows("select fvoucherid, max(fdiffstatus) from t_gl_govdiffrecord group by fvoucherid order by fvoucherid"));
        assertEquals("811 7104 8001 80 20 903", rows("select fid, fcvchentryid, fcaccountid, fcamount, fdiffamount, fdiffitemid"
                + " from t_gl_govdiffrecordentry"));
        assertEquals("903 120250001 20 20 1", rows("select fdiffitemid, fperiodid, famount, fyearamount, fcount from t_gl_govdiffbal"));
    }

    @Test
    void theMappingsGiveTheItemPerDifferenceTypeAndAccountPair() {
        Map<String, Map<String, Long>> items = Map.of("4", Map.of("8001-5001", 903L), "5", Map.of("8001-", 904L));
        IDiffItemQueryService service = GLServiceFactory.getService(IDiffItemQueryService.class);
        assertEquals(items, service.queryDiffItem(1L, Set.of("8001", "1002")));
        assertEquals(items, service.queryDiffItem(1L, null));
        assertEquals(Map.of(), service.queryDiffItem(1L, Set.of("1002")));
        // org 2 uses the shared mapping and its own, not org 1's
        assertEquals(Map.of("5", Map.of("8001-", 904L, "8001-5001", 904L)), service.queryDiffItem(2L, null));
    }

    @Test
    void eachDifferenceTypeAcceptsItsAccountAndProfitLossTypes() {
        assertEquals(GovDiffType.FIN_OUTCOME, GovDiffType.of("4"));
        assertThrows(IllegalArgumentException.class, () -> GovDiffType.of("9"));
        assertEquals(Set.of("4", "A", "B"), GovDiffType.OTHER.getDiffAccountTypes());
        assertTrue(GovDiffType.BUD_INCOME.checkAcctType("A"));
        assertFalse(GovDiffType.BUD_INCOME.checkAcctType("4"));
        // financial income needs profit-loss type 1, financial expense any other
        assertTrue(GovDiffType.FIN_INCOME.checkPlType("1"));
        assertFalse(GovDiffType.FIN_OUTCOME.checkPlType("1"));
        assertTrue(GovDiffType.FIN_OUTCOME.checkPlType(null));
    }

    @Test
    void aManualAllocationIsSavedOnlyWhenItCoversTheDifference() throws InterruptedException {
        IDiffDealService service = GLServiceFactory.getService(IDiffDealService.class);
        DiffDealResult info = service.loadDiffDealInfo(71L);
        assertEquals(-20, info.getOutDiffAmt().intValue());
        assertEquals(List.of(7101L), info.getDiffVOs().stream().map(DiffDealVO::getVchEntryId).collect(Collectors.toList()));
        DiffDealLineVO proposed = service.mockPreset(71L).getDiffVOs().get(0).getLineVOs().get(0);
        assertEquals("7104 903 20", proposed.getcVchEntryId() + " " + proposed.getDiffItemId() + " "
                + proposed.getDiffAmt().stripTrailingZeros().toPlainString());
        assertEquals("0", rows("select count(*) from t_gl_govdiffrecordentry"));

        DiffDealVO design = new DiffDealVO();
        design.setDiffDealId(811L);
        design.setVchEntryId(7101L);
        design.setDiffType(DiffTypeEnum.FI_OUT);
        design.setLineVOs(List.of(proposed));
        design.setMatchAmt(new BigDecimal(-10));
        assertEquals("“支出差异未分配”不等于0。", service.diffDesign(71L, List.of(design), false).getMessage());
        assertEquals("0", rows("select count(*) from t_gl_govdiffrecordentry"));

        design.setMatchAmt(new BigDecimal(-20));
        assertTrue(service.diffDesign(71L, List.of(design), false).isSuccess());
        ThreadService.awaitSubmitted();
        assertEquals("811 7104 20 903 2", rows("select e.fid, e.fcvchentryid, e.fdiffamount, e.fdiffitemid, r.fdiffstatus"
                + " from t_gl_govdiffrecordentry e join t_gl_govdiffrecord r on r.fid = e.fid"));
    }

    @Test
    void theStateQueriesFollowTheRecordsAndDeletingTakesTheBalancesBack() throws InterruptedException {
        IDiffDealService service = GLServiceFactory.getService(IDiffDealService.class);
        assertTrue(service.isCanDesign(71L));
        assertFalse(service.isCanDesign(72L), "V72 has no difference");
        assertFalse(service.isDesign(71L));
        service.preset(Set.of(71L), false);
        ThreadService.awaitSubmitted();
        assertTrue(service.isDesign(71L));
        assertEquals(Set.of(71L), service.queryDesignVch(List.of(71L, 72L)));
        assertTrue(service.exisDiffRecord(1L, 1L));
        assertFalse(service.exisDiffRecord(2L, 1L));

        DynamicObjectCollection entries = BusinessDataServiceHelper.loadSingle(71L, "gl_voucher").getDynamicObjectCollection("entries");
        entries.get(0).set("edescription", "changed");
        assertFalse(service.isDiffPropChange(entries), "the description is no difference property");
        entries.get(0).set("debitlocal", new BigDecimal(120));
        assertTrue(service.isDiffPropChange(entries));

        service.delDiffRecord(Set.of(71L));
        ThreadService.awaitSubmitted();
        assertEquals("72", rows("select distinct fvoucherid from t_gl_govdiffrecord"));
        // the item's only row counted one voucher: taken back, it is gone
        assertEquals("0", rows("select count(*) from t_gl_govdiffbal"));
        assertEquals("-20 -1 delete", rows("select famount, fcount, foperation from t_gl_govdiffbal_log where fcount < 0"));
    }
}
