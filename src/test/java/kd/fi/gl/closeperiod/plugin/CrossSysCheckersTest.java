/*
 * Checks two cross-tenant close-period checkers, run through Host.run with the method "check" and
 * the same string arguments each time. One compares the voucher counts of this tenant and the
 * sub-tenant for the period. The other compares end balances and names each account that differs.
 * Extra scripts on top of tenants.sql set up an added voucher, agreeing balances or a balance held
 * on one side only.
 */
package kd.fi.gl.closeperiod.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.ext.fi.fcm.CheckResult;

/** The close-period checks that this tenant's vouchers and end balances equal the sub-tenant's. */
class CrossSysCheckersTest {

    @BeforeEach
    void load() {
        Host.start("src/test/resources/relation/tenants.sql");
    }

    /**
     * The arguments go in as strings "2", "102" and "1", and the result is cast to CheckResult.
     */
    private static CheckResult check(Class<?> checker) throws Throwable {
        return (CheckResult) Host.run("check", checker.getName(), "2", "102", "1");
    }

    @Test
    void voucherCountsEqualPassAndADifferenceFails() throws Throwable {
        assertTrue(check(CrossSysVoucherCountChecker.class).isSuccess(), "5 vouchers in each tenant");
        // extravoucher.sql adds one voucher on this tenant's side, so the message reports 6
        // against 5 and a difference of 1.
        Host.start("src/test/resources/relation/tenants.sql", "src/test/resources/relation/extravoucher.sql");
        assertEquals(List.of("组织“Subsidiary”的账簿“BK-SUB”在期间“2024-02”，当前租户与租户（名称：Subsidiary tenant）凭证张数不一致，"
                + "当前租户凭证张数为6张，租户（名称：Subsidiary tenant）凭证张数为：5张，差额为1张。"),
                check(CrossSysVoucherCountChecker.class).getMessages());
    }

    @Test
    void accountsWhoseEndBalancesDifferAreNamed() throws Throwable {
        // On the base data only account 1002's end balance differs.
        assertEquals(List.of("组织“Subsidiary”的账簿“BK-SUB”：当前租户与租户（名称：Subsidiary tenant）存在余额不相等的科目，具体的科目为：[1002]。"),
                check(CrossSysEndLocalChecker.class).getMessages());
    }

    @Test
    void agreeingBalancesPassAndABalanceInOneTenantOnlyIsNamed() throws Throwable {
        // agreeing.sql makes every balance agree. Adding onesided.sql puts a balance for 1122 in
        // one tenant only, and it is reported like any other difference.
        Host.start("src/test/resources/relation/tenants.sql", "src/test/resources/relation/agreeing.sql");
        assertTrue(check(CrossSysEndLocalChecker.class).isSuccess(), "every end balance agrees");
        Host.start("src/test/resources/relation/tenants.sql", "src/test/resources/relation/agreeing.sql",
                "src/test/resources/relation/onesided.sql");
        assertEquals(List.of("组织“Subsidiary”的账簿“BK-SUB”：当前租户与租户（名称：Subsidiary tenant）存在余额不相等的科目，具体的科目为：[1122]。"),
                check(CrossSysEndLocalChecker.class).getMessages());
    }
}
