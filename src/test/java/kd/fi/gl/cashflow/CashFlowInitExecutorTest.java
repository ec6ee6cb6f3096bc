/*
 * Checks batch closing and reopening of cash-flow initialisation. batchInit takes the operation
 * key, a comma-separated org list with spaces allowed, and a third argument of 1. It returns a map
 * holding successcount, faultcount, errormsg and issuccess. The closed helper reads each book's
 * org and fisendinitcashflow flag, ordered by org.
 */
package kd.fi.gl.cashflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.exception.KDBizException;

/** Cash-flow initialisation closed and reversed for several orgs. */
class CashFlowInitExecutorTest {

    @BeforeEach
    void start() {
        Host.start("src/test/resources/cashflow/book.sql", "src/test/resources/cashflow/init.sql");
    }

    /**
     * Joins org and flag with a space and the books with "; ". For example, "1 1; 2 1" means both
     * books have the flag set.
     */
    private static String closed() {
        return Host.show("select forgid, fisendinitcashflow from t_bd_accountbooks order by forgid").stream()
                .map(r -> r.values().stream().map(String::valueOf).collect(Collectors.joining(" ")))
                .collect(Collectors.joining("; "));
    }

    @Test
    void initialisationIsClosedWhereOpenAndReversedWherePermitted() {
        // org 2's initialisation was closed already: it fails with its message, org 1's is closed
        Map<String, Object> result = CashFlowInitExecutor.batchInit("closeinitcashflow", "1, 2", 1);
        // Org 1 succeeds and org 2 fails, one count each. The failure adds one errormsg line
        // ending in a newline.
        assertEquals(1, result.get("successcount"));
        assertEquals(1, result.get("faultcount"));
        assertEquals("not found or not in the status closeinitcashflow starts from\n", result.get("errormsg"));
        assertEquals("1 1; 2 1", closed());

        // Reopening org 1 alone sets its flag back to 0 and leaves org 2 at 1.
        result = CashFlowInitExecutor.batchInit("uncloseinitcashflow", "1", 1);
        assertEquals(1, result.get("successcount"));
        assertEquals(0, result.get("faultcount"));
        assertEquals(true, result.get("issuccess"), "every book done");
        assertEquals("1 0; 2 1", closed());
    }

    @Test
    void noReverseWithoutThePermissionInEveryOrg() {
        // Asking for orgs 1 and 2 throws instead of counting a fault. The flags stay as loaded, so
        // org 1 is not reopened either.
        assertThrows(KDBizException.class, () -> CashFlowInitExecutor.batchInit("uncloseinitcashflow", "1,2", 1));
        assertEquals("1 0; 2 1", closed());
    }
}
