/*
 * Replacement of the base-data module's log factory: the platform log of a class, with a prefix
 * put before every message when one is given.
 */
package kd.fi.bd.logger;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ExtLogFactory {

    public static Log getLog(Class<?> type) {
        return LogFactory.getLog(type);
    }

    public static Log getLog(Class<?> type, String prefix) {
        Log log = LogFactory.getLog(type);
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                log.info(prefix + message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                log.warn(prefix + message, args);
            }

            @Override
            public void error(String message, Object... args) {
                log.error(prefix + message, args);
            }

            @Override
            public void debug(String message, Object... args) {
                log.debug(prefix + message, args);
            }

            @Override
            public boolean isDebugEnabled() {
                return log.isDebugEnabled();
            }

            @Override
            public boolean isInfoEnabled() {
                return log.isInfoEnabled();
            }
        };
    }
}
