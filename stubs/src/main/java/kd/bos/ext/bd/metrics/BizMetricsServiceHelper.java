/*
 * Stand-in for the platform's business-metrics service: it keeps what is reported, in order, so
 * that the start can print it. Whether metrics are on comes from the setting gl.metrics.enable
 * (a system property, on unless set to false).
 */
package kd.bos.ext.bd.metrics;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BizMetricsServiceHelper {

    private static final List<Map<String, Object>> REPORTED = new ArrayList<>();

    public static boolean isEnable() {
        return !"false".equalsIgnoreCase(System.getProperty("gl.metrics.enable", "true"));
    }

    public static void record(String app, String form, String number, Date bizDate, Map<String, String> labels,
            double value) {
        Map<String, Object> metric = new LinkedHashMap<>();
        metric.put("app", app);
        metric.put("form", form);
        keep(metric, number, bizDate, labels, value);
    }

    public static void bizMetrics(String number, Date bizDate, Map<String, String> labels, double value) {
        keep(new LinkedHashMap<>(), number, bizDate, labels, value);
    }

    private static void keep(Map<String, Object> metric, String number, Date bizDate, Map<String, String> labels,
            double value) {
        metric.put("number", number);
        metric.put("bizDate", bizDate);
        metric.put("labels", labels == null ? null : new LinkedHashMap<>(labels));
        metric.put("value", value);
        synchronized (REPORTED) {
            REPORTED.add(metric);
        }
    }

    /** What has been reported since the last take, in order; the list is emptied. */
    public static List<Map<String, Object>> takeReported() {
        synchronized (REPORTED) {
            List<Map<String, Object>> reported = new ArrayList<>(REPORTED);
            REPORTED.clear();
            return reported;
        }
    }
}
