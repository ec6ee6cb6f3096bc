/*
 * Checks that GLBizMetricsServiceHelper hands its metrics to BizMetricsServiceHelper, whose
 * takeReported returns them as maps of number, app, labels and value, in the order reported. start
 * clears the current thread's data-set size map, so sizes recorded earlier on the thread stay out
 * of the report-query test.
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
import kd.bos.algo.env.ThreadContext;
import kd.bos.ext.bd.metrics.BizMetricsServiceHelper;

/** Business-metric reporting reports what its callers pass. */
class GLBizMetricsServiceHelperTest {

    @BeforeEach
    void start() {
        Host.start();
        ThreadContext.getCurrentThreadDataSetSize().clear();
    }

    @Test
    void eachCallReportsOneMetricWithItsLabels() throws Throwable {
        // Called through Host.run with JSON arguments: the operation name, a start time and a data
        // count of 3.
        Host.run("call", GLBizMetricsServiceHelper.class.getName(), "recordOperationMetrics",
                "[\"voucher_audit\", " + System.currentTimeMillis() + ", 3]");
        GLBizMetricsServiceHelper.record("gl_voucher", "audit", new java.util.Date(), Map.of("k", "v"), 2d);
        GLBizMetricsServiceHelper.recordQueryTimeMetrics("gl_rpt_subledger", System.currentTimeMillis());

        List<Map<String, Object>> reported = BizMetricsServiceHelper.takeReported();
        assertEquals(3, reported.size());
        // The operation name gains the "fi_gl_" prefix, the count becomes the text label
        // dataCount, and the value is 1.
        assertEquals("fi_gl_voucher_audit", reported.get(0).get("number"));
        assertEquals("3", ((Map<?, ?>) reported.get(0).get("labels")).get("dataCount"));
        assertEquals(1d, reported.get(0).get("value"));
        assertEquals("GL", reported.get(1).get("app"));
        assertEquals(Map.of("k", "v"), reported.get(1).get("labels"));
        assertTrue(((Map<?, ?>) reported.get(2).get("labels")).containsKey("cost"));
    }

    @Test
    void reportQueryMetricsAddTheThreadDataSetSizesOnlyOverAThousandRows() {
        ThreadContext.record("q1", 600);
        // The labels are a HashMap copy, since Map.of gives a map that can't be changed.
        GLBizMetricsServiceHelper.recordReportQueryMetrics("rpt", new HashMap<>(Map.of("page", "1")));
        ThreadContext.record("q2", 500);
        GLBizMetricsServiceHelper.recordReportQueryMetrics("rpt", null);
        ThreadContext.getCurrentThreadDataSetSize().clear();
        GLBizMetricsServiceHelper.recordReportQueryMetrics("rpt", null);

        List<Map<String, Object>> reported = BizMetricsServiceHelper.takeReported();
        // 600 alone stays under a thousand, so the first report carries only the passed labels.
        // 600 + 500 = 1100 adds the sizes to the second. The third, with no sizes and no labels,
        // is not sent.
        assertEquals(2, reported.size(), "an empty report is not sent");
        assertEquals("{\"page\":\"1\"}", ((Map<?, ?>) reported.get(0).get("labels")).get("CURRENT_THREAD_DATASET_COUNT"));
        assertEquals("{\"q1\":\"600\",\"q2\":\"500\"}",
                ((Map<?, ?>) reported.get(1).get("labels")).get("CURRENT_THREAD_DATASET_COUNT"));
    }
}
