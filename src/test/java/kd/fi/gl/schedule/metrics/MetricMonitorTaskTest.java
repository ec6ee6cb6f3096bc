/*
 * Runs MetricMonitorTask once per test on health.sql, with a JSON config that maps monitor codes
 * to a "value" weight, and gathers what was reported by metric number. Tests cover the counted
 * rows, a failing monitor, the gl.metrics.enable switch and a weight that is not a number.
 */
package kd.fi.gl.schedule.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.ext.bd.metrics.BizMetricsServiceHelper;

/** The scheduled data-health monitors report what they count. */
class MetricMonitorTaskTest {

    @BeforeEach
    void load() {
        Host.start("src/test/resources/metrics/health.sql");
    }

    /**
     * The labels of each metric reported by one run of the task, by metric number (last one wins), with
     * "values": every value reported under that number (two codes share one monitor, run in no fixed order).
     */
    private static Map<String, Map<String, String>> run(String config) throws Throwable {
        Host.run("task", MetricMonitorTask.class.getName(), config);
        Map<String, Map<String, String>> labels = new HashMap<>();
        for (Map<String, Object> metric : BizMetricsServiceHelper.takeReported()) {
            @SuppressWarnings("unchecked")
            Map<String, String> metricLabels = (Map<String, String>) metric.get("labels");
            Map<String, String> before = labels.get(metric.get("number"));
            // Appends the value to those already seen under the number, in arrival order: reports
            // of 3.0 then 1.0 give "3.0 1.0". The put writes into the reported labels map itself.
            metricLabels.put("values", (before == null ? "" : before.get("values") + " ") + metric.get("value"));
            labels.put((String) metric.get("number"), metricLabels);
        }
        return labels;
    }

    @Test
    void eachMonitorReportsTheRowsItCounts() throws Throwable {
        // The weight 3 given to HISTORY_CF_BAL_UNCALCULATED appears among the reported values,
        // while its label still counts 1 row.
        Map<String, Map<String, String>> labels = run("{\"HISTORY_CF_BAL_UNCALCULATED\":{\"value\":\"3\"}}");
        assertEquals("2", labels.get("fi_gl_gl_balance").get("ACCOUNT_BAL_VOUCHERENTRY_NEG"));
        assertEquals("2", labels.get("fi_gl_gl_balance").get("ACCOUNT_CURRENT_BALANCE"));
        assertEquals("2", labels.get("fi_gl_gl_cashflow").get("CASHFLOW_BAL_VOUCHERENTRY_NEG"));
        assertEquals("2", labels.get("fi_gl_gl_balance_log").get("HISTORY_BAL_UNCALCULATED"));
        assertEquals("1", labels.get("fi_gl_gl_cashflow_log").get("HISTORY_CF_BAL_UNCALCULATED"));
        // contains is used, since the monitor shared by two codes reports in no fixed order.
        assertTrue(labels.get("fi_gl_gl_cashflow_log").get("values").contains("3.0"));
        assertTrue(labels.get("fi_gl_gl_cashflow").containsKey("CASHFLOW_BAL_VOUCHERENTRY_NEG_time"));
    }

    @Test
    void aFailingMonitorReportsMinusOneAndTheOthersStillRun() throws Throwable {
        // Dropping t_gl_cashflow makes the cash-flow monitor fail.
        DB.execute(DBRoute.of("gl"), "drop table t_gl_cashflow");
        Map<String, Map<String, String>> labels = run("{}");
        assertEquals("-1", labels.get("fi_gl_gl_cashflow").get("CASHFLOW_BAL_VOUCHERENTRY_NEG"));
        assertEquals("2", labels.get("fi_gl_gl_balance").get("ACCOUNT_CURRENT_BALANCE"));
    }

    @Test
    void nothingIsReportedWhenMetricsAreOff() throws Throwable {
        System.setProperty("gl.metrics.enable", "false");
        try {
            assertEquals(Map.of(), run("{}"));
        } finally {
            // Cleared in finally, so the property doesn't reach later tests.
            System.clearProperty("gl.metrics.enable");
        }
    }

    @Test
    void anInvalidWeightDropsOnlyThatReport() throws Throwable {
        // "heavy" is not a number, so only fi_gl_gl_cashflow is missing; the keys are sorted
        // because the map has no order.
        Map<String, Map<String, String>> labels = run("{\"CASHFLOW_BAL_VOUCHERENTRY_NEG\":{\"value\":\"heavy\"}}");
        assertEquals(List.of("fi_gl_gl_balance", "fi_gl_gl_balance_log", "fi_gl_gl_cashflow_log"),
                labels.keySet().stream().sorted().toList());
    }
}
