package kd.fi.gl.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.util.Collections;

import host.Host;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** A voucher's cash-flow statuses and designation, and the cash-flow checks of the helper. */
class CashFlowItemHelperTest {

    private static final String C = "src/test/resources/cashflow/";

    @BeforeEach
    void start() {
        Host.start(C + "book.sql", C + "calc.sql");
    }

    private static String statuses(long voucherId) {
        DynamicObject v = BusinessDataServiceHelper.loadSingle(voucherId, "gl_voucher");
        CashFlowItemHelper.calculateEntry(v, true);
        return v.getString("mainstatus") + v.getString("suppstatus") + " " + v.getString("vdescription") + " "
                + v.getBigDecimal("debitlocamount").stripTrailingZeros().toPlainString() + " "
                + v.getBigDecimal("creditlocamount").stripTrailingZeros().toPlainString();
    }

    @Test
    void statusesAmountsAndPresetItemsOfVouchers() {
        // V1 cash sale: main item on all the cash (3); supplementary 1000 where sales 1000 - profit 1000 = 0 is due (2)
        assertEquals("32 Cash sale 1000 1000", statuses(1));
        // V2 receipt against a receivable: main item on all the cash (3), no supplementary item though 350 is due (1)
        assertEquals("31 Receipt from A 350 350", statuses(2));

        DynamicObject v = BusinessDataServiceHelper.loadSingle(2L, "gl_voucher");
        CashFlowItemHelper.calculateEntry(v, true);
        CashFlowItemHelper.designCF(v);
        // the receivable credit of 350 gets item 301 with its amount, the bank entry has no preset
        DynamicObject receivable = v.getDynamicObjectCollection("entries").get(1);
        assertEquals(301L, receivable.getLong("suppcfitem.id"));
        assertEquals(350, receivable.getBigDecimal("suppcfamount").intValue());
        assertEquals(null, v.getDynamicObjectCollection("entries").get(0).getDynamicObject("suppcfitem"));
    }

    private static String designedMain(long voucherId, int entry) {
        DynamicObject v = BusinessDataServiceHelper.loadSingle(voucherId, "gl_voucher");
        CashFlowItemHelper.calculateEntry(v, true);
        String status = v.getString("mainstatus");
        CashFlowItemHelper.designCF(v);
        DynamicObject e = v.getDynamicObjectCollection("entries").get(entry);
        return status + " " + e.getLong("maincfitem.id") + " " + e.getBigDecimal("maincfamount").intValue() + " "
                + e.getLong("suppcfitem.id") + " " + e.getBigDecimal("suppcfamount").intValue();
    }

    @Test
    void designsMissingMainItemsFromTheCounterAccountsPresets() {
        // V5 receipt, main item due (1): the receivable credit of 500 gets inflow 101 with (500 - 0) x 1 = 500, and,
        // 101 counting in the activities, the supplementary 301 with 500 - 0 = 500
        assertEquals("1 101 500 301 500", designedMain(5, 1));
        // V6 payment, main item due (1): the goods debit of 300 gets outflow 102 with (0 - 300) x -1 = 300, no supplementary
        assertEquals("1 102 300 0 0", designedMain(6, 0));
    }

    @Test
    void saveValidatorParamGivesTheStatusesOfTheCashSale() {
        // V1 as the save validator scans it: cash 1000 all designated, sales 1000, profit 1000, supplementary 1000
        DynamicObject v = BusinessDataServiceHelper.loadSingle(1L, "gl_voucher");
        VoucherSaveValidatorParam cp = new VoucherSaveValidatorParam(new ExtendedDataEntity(v));
        cp.setHashCash(true);
        cp.setHasPL(true);
        cp.setHashMainCf(true);
        cp.setHasSuppCf(true);
        cp.setCashtotalamt(new BigDecimal(1000));
        cp.setCashtotalused(new BigDecimal(1000));
        BigDecimal[] cashAmt = cp.getCashAmt();
        cashAmt[0] = new BigDecimal(1000);
        cashAmt[1] = new BigDecimal(1000);
        cashAmt[2] = new BigDecimal(1000);
        Tuple<String, String> status = CashFlowItemHelper.getCFStatus(cp);
        assertEquals("3", status.item1);
        assertEquals("2", status.item2);
        // once the supplementary 1000 is dropped, nothing is due and none designated: 0
        cashAmt[2] = BigDecimal.ZERO;
        cp.setHasSuppCf(false);
        assertEquals("0", CashFlowItemHelper.getCFStatus(cp).item2);
    }

    @Test
    void cashflowBusinessDesignPermissionAndNewItemVersions() {
        Host.start(C + "book.sql", C + "calc.sql", C + "biz.sql");
        // before 2025-01 a log is uncalculated; the initial data counts in any period
        assertTrue(CashFlowItemHelper.hasCashflowbiz(1, 1, 120250001L).contains("未计算的现金流量日志"));
        assertTrue(CashFlowItemHelper.hasCashflowbiz(1, 1, 120240012L).contains("现金流量初始化数据"));
        // book 11 starts its cash flow in 2024-12
        assertTrue(CashFlowItemHelper.permitDesignCashflow(11, 120240012L));
        assertFalse(CashFlowItemHelper.permitDesignCashflow(11, 120240011L));
        // item 501 has a new leaf version 502 by 2025-01, none yet in 2024-12
        assertEquals(Collections.singletonMap(502L, 501L), CashFlowItemHelper.getAddNewVersionCfItems(1, 120250001L));
        assertTrue(CashFlowItemHelper.getAddNewVersionCfItems(1, 120240012L).isEmpty());
    }
}
