/*
 * Checks two voucher services on data from voucherops.sql. checkPermission takes the voucher id
 * first, then a number, the entity and a permission item. synVoucherStatus applies the operations
 * a status code stands for, to one voucher or to a map of them. It stops at the first failure with
 * a KDBizException and leaves earlier operations in place. The status helper reads the result back
 * from the voucher table.
 */
package kd.fi.gl.business.service.voucher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.exception.KDBizException;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.interfaces.service.voucher.IVoucherPermissionService;
import kd.fi.gl.interfaces.service.voucher.IVoucherSynStatusService;

/** Voucher permission check and pushing sync status onto vouchers. */
class VoucherServicesTest {

    @BeforeEach
    void load() {
        Host.start("src/test/resources/service/voucherops.sql");
    }

    /**
     * Concatenates bill status, check flag and post flag into one string such as "Cc1". When no
     * row has the id it returns "deleted".
     */
    private static String status(long voucherId) {
        List<Map<String, Object>> rows = Host.show(
                "select fbillstatus || fischeck || fispost s from t_gl_voucher where fid = " + voucherId);
        return rows.isEmpty() ? "deleted" : (String) rows.get(0).get("s");
    }

    @Test
    void grantedOnlyForAVoucherOfAnOrgTheUserHoldsAGrantIn() {
        IVoucherPermissionService permissions = GLServiceFactory.getService(IVoucherPermissionService.class);
        // With the same arguments otherwise, voucher 11 passes, 12 in org 2 does not, and the
        // unknown id 99 gives false rather than an error.
        assertTrue(permissions.checkPermission(11, 1, "gl_voucher", "4715a0df000000ac"));
        assertFalse(permissions.checkPermission(12, 1, "gl_voucher", "4715a0df000000ac"), "no grant in org 2");
        assertFalse(permissions.checkPermission(99, 1, "gl_voucher", "4715a0df000000ac"), "no such voucher");
    }

    @Test
    void theGrantIsCheckedForTheAskedPermissionItem() {
        IVoucherPermissionService permissions = GLServiceFactory.getService(IVoucherPermissionService.class);
        // Voucher 11 fails for a second permission item, so a grant for one item does not cover
        // another.
        assertFalse(permissions.checkPermission(11, 1, "gl_voucher", "47162f66000000ac"), "no audit grant in org 1");
    }

    @Test
    void theOperationsOfTheStatusRunOnTheVoucherUntilOneFails() {
        IVoucherSynStatusService sync = GLServiceFactory.getService(IVoucherSynStatusService.class);
        // Status code 4 brings voucher 11 to audited, checked and posted in a single call.
        sync.synVoucherStatus(11, 4);
        assertEquals("Cc1", status(11), "audited, checked, posted");

        // 12 is not audited: its check is done, its posting fails, and 13's unposting and
        // unauditing (later in the order) are not run.
        KDBizException e = assertThrows(KDBizException.class, () -> sync.synVoucherStatus(Map.of(12L, 4, 13L, 7)));
        // The message starts with the id of the failing voucher and a colon.
        assertTrue(e.getMessage().startsWith("12:"), e.getMessage());
        // "Ac0" means unaudited, checked and unposted: the check that ran before the failure is
        // kept.
        assertEquals("Ac0", status(12));
        // Voucher 13 keeps "Cc1" because the run stopped at 12.
        assertEquals("Cc1", status(13));

        // Code 5 removes voucher 13, so the helper falls back to "deleted".
        sync.synVoucherStatus(Map.of(13L, 5));
        assertEquals("deleted", status(13));
    }
}
