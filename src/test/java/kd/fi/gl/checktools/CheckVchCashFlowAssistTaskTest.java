/*
 * Runs the voucher cash-flow assist check as a FIDataCheckTask on three data sets: clean data,
 * data with an assist fault, and data with a missing mapped account. execute returns true when
 * nothing is found. Each fault is saved to t_fi_datacheckresult with the check key, a passed flag
 * of 0 and a message.
 */
package kd.fi.gl.checktools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.ext.fi.ai.FIDataCheckTask;

/** The voucher cash-flow assist data check, as the data-check framework runs it. */
class CheckVchCashFlowAssistTaskTest {

    private static final String C = "src/test/resources/cashflow/";

    /**
     * Joins each result's key, flag and message with spaces and the results with "; ". With no
     * rows it gives an empty string.
     */
    private static String results() {
        return Host.show("select fcheckkey, fpassed, fmessage from t_fi_datacheckresult").stream()
                .map(r -> r.values().stream().map(String::valueOf).collect(Collectors.joining(" ")))
                .collect(Collectors.joining("; "));
    }

    @Test
    void passesOnCleanDataAndSavesEachFault() {
        // One task instance is reused. Each Host.start reloads the data, so only the current run's
        // results show up.
        FIDataCheckTask task = new CheckVchCashFlowAssistTask();
        Host.start(C + "book.sql", C + "check.sql");
        assertTrue(task.execute());
        // A passing run writes no result rows at all.
        assertEquals("", results());

        Host.start(C + "book.sql", C + "check.sql", C + "check-assist.sql");
        assertFalse(task.execute());
        // Adding check-assist.sql gives exactly one failed row, with the assist message.
        assertEquals("cashflowAssistCheck 0 数据问题：主表项目无核算维度，但凭证现金流量带核算维度。", results());

        Host.start(C + "book.sql", C + "check.sql", C + "check-account.sql");
        assertFalse(task.execute());
        // check-account.sql gives the message for a mapping whose account does not exist.
        assertEquals("cashflowAssistCheck 0 数据问题：现金流量映射关系中科目不存在。", results());
    }
}
