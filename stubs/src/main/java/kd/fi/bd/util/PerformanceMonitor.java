/*
 * Replacement of the base-data module's performance monitor: runs a piece of work, gives its result
 * and logs it (with what it was about) when it took longer than the threshold in seconds.
 */
package kd.fi.bd.util;

import java.util.function.Supplier;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class PerformanceMonitor {

    private static final Log LOG = LogFactory.getLog(PerformanceMonitor.class);

    public static <T> T watch(Supplier<T> work, int thresholdSeconds, Object subject) {
        long start = System.currentTimeMillis();
        T result = work.get();
        long cost = System.currentTimeMillis() - start;
        if (cost > thresholdSeconds * 1000L) {
            LOG.warn("slow ({} ms): {}", cost, subject);
        }
        return result;
    }
}
