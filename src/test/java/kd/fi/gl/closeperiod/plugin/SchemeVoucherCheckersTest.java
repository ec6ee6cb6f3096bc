/*
 * Checks that period-end schemes generated their vouchers, with adjustment, auto-transfer and
 * amortisation checkers run through Host.run on schemes.sql. A failing check lists the numbers of
 * the schemes without a voucher in its message. The adjustment and amortisation checks pass for
 * period 199.
 */
package kd.fi.gl.closeperiod.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.ext.fi.fcm.CheckResult;

/** The close-period checks that the period-end schemes made their vouchers. */
class SchemeVoucherCheckersTest {

    @BeforeEach
    void load() {
        Host.start("src/test/resources/closeperiod/schemes.sql");
    }

    /**
     * The first and last arguments stay "1" and "2", and only the period changes.
     */
    private static CheckResult check(Class<?> checker, String period) throws Throwable {
        return (CheckResult) Host.run("check", checker.getName(), "1", period, "2");
    }

    @Test
    void adjustSchemesWithoutVoucherInThePeriodFail() throws Throwable {
        // In 102 only AE-12 lacks a voucher. The result also names gl_adjustexchangerate as its
        // online view.
        CheckResult result = check(VoucherAdjustStatusChecker.class, "102");
        assertFalse(result.isSuccess());
        assertEquals(List.of("以下方案本期未生成凭证：AE-12。"), result.getMessages());
        assertEquals("gl_adjustexchangerate", result.getOnlineViewId());
        // In 103 every adjustment scheme has its voucher.
        assertTrue(check(VoucherAdjustStatusChecker.class, "103").isSuccess(), "all related");
        assertTrue(check(VoucherAdjustStatusChecker.class, "199").isSuccess(), "an adjustment period");
    }

    @Test
    void autoTransSchemesWithoutVoucherInThePeriodFail() throws Throwable {
        // AT-22's voucher lies in 103, which does not count for 102.
        assertEquals(List.of("以下方案本期未生成凭证：AT-22。"), check(VoucherAutoTransStatusChecker.class, "102").getMessages());
        // AT-22's voucher in 103 satisfies the check for 103.
        assertTrue(check(VoucherAutoTransStatusChecker.class, "103").isSuccess(), "all related");
    }

    /**
     * Amortisation messages wrap the scheme numbers in brackets, unlike the adjustment and
     * auto-transfer messages.
     */
    @Test
    void amortSchemesDueAndWithoutVoucherFromThePeriodOnFail() throws Throwable {
        // 33 is finished, 34 starts later, 35 has a voucher in 103, custom 32 is not due in 102.
        assertEquals(List.of("以下方案本期未生成凭证：[AM-31]。"), check(VoucherAmortStatusChecker.class, "102").getMessages());
        // In 103 the custom scheme 32 and scheme 34 are due too.
        assertEquals(List.of("以下方案本期未生成凭证：[AM-31, AM-32, AM-34]。"),
                check(VoucherAmortStatusChecker.class, "103").getMessages());
        // In 101 every due scheme has a voucher.
        assertTrue(check(VoucherAmortStatusChecker.class, "101").isSuccess(), "all due schemes related");
        assertTrue(check(VoucherAmortStatusChecker.class, "199").isSuccess(), "an adjustment period");
    }
}
