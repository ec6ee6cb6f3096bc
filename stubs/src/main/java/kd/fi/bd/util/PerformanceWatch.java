/*
 * Replacement of the base-data module's stopwatch: times the code between start and stop and logs
 * the elapsed milliseconds under the owner class's log, when the watch is enabled.
 */
package kd.fi.bd.util;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class PerformanceWatch {

    private final Log log;
    private final String name;
    private final boolean enabled;
    private long startTime;

    public PerformanceWatch(Class<?> owner, String name, boolean enabled) {
        this.log = LogFactory.getLog(owner);
        this.name = name;
        this.enabled = enabled;
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        if (enabled) {
            log.info("{} cost {} ms", name, System.currentTimeMillis() - startTime);
        }
    }
}
