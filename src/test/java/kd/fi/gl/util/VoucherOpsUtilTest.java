/*
 * Tests the general-ledger voucher helpers, each on its own voucher SQL script. GLBreakPointUtil
 * finds gaps, duplicates and code-rule mismatches in voucher numbers and saves renumbered
 * vouchers. IctRecordUtil guards and cleans ICT records, ImrVoucherUtil keeps external voucher
 * relations, and GLTipHelper stores ignored tips per user. QuantityAmountCalculator checks that
 * quantity, price and amount agree within their precision. Some work runs on background threads,
 * so those tests wait on ThreadService before they read the tables.
 */
package kd.fi.gl.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.ext.fi.thread.ThreadService;
import kd.bos.kdtx.sdk.session.ec.ECGlobalSession;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.ctsy.CtsyApiDispatchServiceHelper;
import kd.fi.gl.constant.voucher.RecordType;

/** Voucher-number gaps and renumbering, ICT and external relations, tips, quantities. */
class VoucherOpsUtilTest {

    private static DynamicObject[] vouchers(Object... ids) {
        // Loads full gl_voucher objects so the tests can change fields or pass them to the
        // helpers.
        return BusinessDataServiceHelper.load(ids, EntityMetadataCache.getDataEntityType("gl_voucher"));
    }

    private static List<Object> column(String sql) {
        // Takes the first value of each row, so it is used only with single-column selects.
        return Host.show(sql).stream().map(r -> r.values().iterator().next()).collect(Collectors.toList());
    }

    private static String[] check(String rule, boolean isNoneBreak) {
        Map<String, Object> param = Map.of("orgId", 1L, "booktype", 1L, "period", 202501L, "orgName", "Org one");
        // The code-rule entry and its attributes are read first and then checked against fixed org
        // 1, book type 1 and period 202501. The third array element holds the message text.
        return GLBreakPointUtil.checkConsistent(rule, GLBreakPointUtil.getAttributeFromCodeRuleEntry(
                GLBreakPointUtil.getCodeRuleEntry(rule)), param, 0, isNoneBreak);
    }

    @Test
    void gapsDuplicatesAndMismatchesOfVoucherNumbers() {
        Host.start("src/test/resources/voucher/breakpoints.sql");
        // Under rule 100, JZ-0003 is a gap, JZ-0004 is a duplicate and X-0005 breaks the code
        // rule. The first element is "0".
        assertArrayEquals(new String[]{"0", "存在断号,有凭证号不满足编码规则", "Org one下列凭证号存在断号：\n记 : JZ-0003\n"
                + "Org one下列凭证号存在重复： JZ-0004\nOrg one下列凭证号不满足编码规则：\nX-0005\n"}, check("100", true));
        // numbered per period only: the serials the code-rule service holds as broken, below the highest used
        assertEquals("Org one存在以下流水号断号：\n3\nOrg one下列凭证号不满足编码规则：\nX-0005\n", check("200", true)[2]);
        // With isNoneBreak false, rule 200 gives "2" as the first element.
        assertEquals("2", check("200", false)[0]);
    }

    @Test
    @SuppressWarnings("unchecked")
    void renumberedVouchersAreSavedAndTheirIctAndTenantStepsRun() throws InterruptedException {
        Host.start("src/test/resources/voucher/renumber.sql");
        DynamicObject[] renumbered = vouchers(9000000062L, 9000000063L);
        renumbered[0].set("billno", "JZ-0002");
        renumbered[1].set("billno", "JZ-0003");
        // Each pair holds the new number and a voucher id. The loaded objects already carry the
        // same new billno values.
        GLBreakPointUtil.saveVouchers(Arrays.asList(new Object[]{"JZ-0002", 9000000062L}, new Object[]{"JZ-0003", 9000000063L}),
                renumbered, "renumber");
        // The ICT and tenant steps run on submitted threads, so the test waits for them before
        // reading the tables.
        ThreadService.awaitSubmitted();
        // Both the number and the billno columns show the new values.
        assertEquals(List.of("JZ-0001", "JZ-0002", "JZ-0003"), column("select fnumber from t_gl_voucher order by fid"));
        assertEquals(List.of("JZ-0001", "JZ-0002", "JZ-0003"), column("select fbillno from t_gl_voucher order by fid"));
        // the break point of 63 is locked ('1')
        assertEquals(List.of("JZ-0001", "JZ-0002", "JZ-0005"),
                column("select fcurvoucherno from t_gl_voucherbreakpoint order by fvoucherid"));
        // Only one ICT record exists, and it now holds JZ-0002.
        assertEquals(List.of("JZ-0002"), column("select fvoucherno from t_ict_relacctrecord"));
        // One distributed-transaction branch per follow-up step exists, and both end as done.
        assertEquals(List.of("fi/ict/IctVoucherNoAdjustService done", "fi/gl/DtxVoucherSynBillNoService done"),
                column("select fservice || ' ' || fstatus from t_kdtx_branch order by fid"));
        // Queries tenant T2's voucher API for its voucher 9900000063.
        Map<String, Object> page = (Map<String, Object>) ((Map<String, Object>) CtsyApiDispatchServiceHelper.invokeWebApi(
                "T2", "2", "/v2/gl/gl_voucher/query", Map.of("data", Map.of("id", 9900000063L)))).get("data");
        assertEquals("JZ-0003", ((List<Map<String, Object>>) page.get("rows")).get(0).get("billno"),
                "the source voucher in tenant T2 gets the new number");
    }

    @Test
    void aRenumberedIctVoucherIsAdjustedInADistributedTransactionAlreadyBegun() throws InterruptedException {
        Host.start("src/test/resources/voucher/renumber.sql");
        DynamicObject[] renumbered = vouchers(9000000062L);
        renumbered[0].set("billno", "JZ-0002");
        // Renumbering inside an open transaction, with a global session already begun, must still
        // lead to the ICT record being updated.
        try (TXHandle tx = TX.required()) {
            ECGlobalSession.begin("renumber_voucher", DBRoute.of("fi"), true);
            GLBreakPointUtil.saveVouchers(List.<Object[]>of(new Object[]{"JZ-0002", 9000000062L}), renumbered, "renumber");
        }
        ThreadService.awaitSubmitted();
        assertEquals(List.of("JZ-0002"), column("select fvoucherno from t_ict_relacctrecord"));
    }

    @Test
    void ictRecordsGuardAndAreCleaned() throws InterruptedException {
        Host.start("src/test/resources/voucher/ict.sql");
        // Vouchers 81 to 84 belong to orgs under different ICT policies in ict.sql.
        List<DynamicObject> all = Arrays.asList(vouchers(81L, 82L, 83L, 84L));
        // policy 2 (org 1): blocked when in a check or cash settlement; policy 3 (org 2): its records are found
        assertEquals(Set.of(81L), IctRecordUtil.checkIctRecordStatus(all));
        IctRecordUtil.IctDataResult found = IctRecordUtil.findIctData(all);
        // Voucher 83's ICT data covers entries 831 and 832.
        assertEquals(Set.of(831L, 832L), found.getEntryIdsByVoucher(83L));
        assertEquals(Set.of(83L), found.getVoucherIds());
        // Of 81 and 83, only 83 is blocked for cash flow.
        assertEquals(Set.of(83L), IctRecordUtil.getBlockedCfVoucherIds(Set.of(81L, 83L)));
        // unaudit: vouchers of orgs not at policy 3 lose their ICT records through the ICT service
        IctRecordUtil.handleAntiAuditIctRecord(vouchers(81L, 83L, 84L));
        ThreadService.awaitSubmitted();
        assertEquals(List.of(83L, 83L), column("select fvoucherid from t_ict_relacctrecord union all "
                + "select fvoucherid from t_ict_relcfrecord"));
        // Syncing 83 returns nothing, and afterwards no account-relation record is left.
        assertTrue(IctRecordUtil.syncIctRecordHandle(vouchers(83L)).isEmpty());
        assertEquals(List.of(0L), column("select count(*) from t_ict_relacctrecord"));
    }

    @Test
    void ictRecordsAreCleanedInADistributedTransactionAlreadyBegun() throws InterruptedException {
        Host.start("src/test/resources/voucher/ict.sql");
        try (TXHandle tx = TX.required()) {
            // This is the same unaudit as above, but inside an open transaction with a global
            // session already begun.
            ECGlobalSession.begin("unaudit_voucher", DBRoute.of("fi"), true);
            IctRecordUtil.handleAntiAuditIctRecord(vouchers(81L, 83L, 84L));
        }
        ThreadService.awaitSubmitted();
        assertEquals(List.of(83L, 83L), column("select fvoucherid from t_ict_relacctrecord union all "
                + "select fvoucherid from t_ict_relcfrecord"));
    }

    @Test
    void externalVoucherRelationsOfImportedVouchers() {
        Host.start("src/test/resources/voucher/imr.sql");
        OperateOption option = OperateOption.create();
        // Without the insertIsomerismRelation option set, nothing is written.
        ImrVoucherUtil.insertIsomerismRelation(option, vouchers(101L, 102L, 103L, 104L));
        assertFalse(ImrVoucherUtil.existsRelation(101L), "not asked for");
        option.setVariableValue("insertIsomerismRelation", "true");
        ImrVoucherUtil.insertIsomerismRelation(option, vouchers(101L, 102L, 103L, 104L));
        // 102 was related already, 103 is no import source, 104 has no external id
        assertEquals(List.of(101L, 102L), column("select fvoucherid from t_gl_isomerismrelation order by fvoucherid"));
        // The link is built from external voucher id E-101.
        assertEquals("https://ext.test/vch&vchid=E-101", ImrVoucherUtil.getUrl(101L));
        assertEquals(101L, ImrVoucherUtil.queryRelationByExternalVoucherId(List.of("E-101")).get(0).getVoucherId());
        // Deleting 101's relation leaves only 102.
        ImrVoucherUtil.deleteIsomerismRelation(Set.of(101L));
        assertEquals(List.of(102L), column("select fvoucherid from t_gl_isomerismrelation"));
    }

    @Test
    void tipsIgnoredPerUser() {
        Host.start("src/test/resources/voucher/tips.sql");
        // A HIDE record exists for the current user.
        assertFalse(GLTipHelper.isNotExistsIgnoreRecord(RecordType.HIDE));
        assertTrue(GLTipHelper.isNotExistsIgnoreRecord(RecordType.IGNORE), "user 2's record is not the current user's");
        // Saving an IGNORE record for the current user makes the next check find it.
        GLTipHelper.saveUserOperationRecode(RecordType.IGNORE);
        assertFalse(GLTipHelper.isNotExistsIgnoreRecord(RecordType.IGNORE));
    }

    @Test
    void quantityPriceAndAmountAgreeWithinPrecision() {
        BigDecimal three = new BigDecimal("3");
        // Quantity 3 has 4 places, and price and amount have 2 places each.
        assertTrue(QuantityAmountCalculator.consistencyCheck(three, 4, new BigDecimal("3.33"), 2, BigDecimal.TEN, 2, false),
                "10 / 3 at two places is the price");
        // 3.2 differs from 10 / 3 rounded to 3.33, so the check fails.
        assertFalse(QuantityAmountCalculator.consistencyCheck(three, 4, new BigDecimal("3.2"), 2, BigDecimal.TEN, 2, false));
        // The last argument set to true lets a negative quantity still pass.
        assertTrue(QuantityAmountCalculator.consistencyCheck(three.negate(), 4, new BigDecimal("3.33"), 2, BigDecimal.TEN, 2,
                true), "signs ignored");
    }
}
