/*
 * Replacement of the base-data module's log factory: the platform log of a class, with a prefix
 * put before every message when one is given, writing only while its switch says so when one is given.
 */
package kd.fi.bd.logger;

import java.util.function.BooleanSupplier;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ExtLogFactory {

    public static Log getLog(Class<?> type) {
        return LogFactory.getLog(type);
    }

    /** The prefixed log, writing only while enable says true (debug and trace switches). */
    public static Log getLog(Class<?> type, String prefix, BooleanSupplier enable) {
        Log log = getLog(type, prefix);
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                if (enable.getAsBoolean()) {
                    log.info(message, args);
                }
            }

            @Override
            public void warn(String message, Object... args) {
                if (enable.getAsBoolean()) {
                    log.warn(message, args);
                }
            }

            @Override
            public void error(String message, Object... args) {
                if (enable.getAsBoolean()) {
                    log.error(message, args);
                }
            }

            @Override
            public void debug(String message, Object... args) {
                if (enable.getAsBoolean()) {
                    log.debug(message, args);
                }
            }

            @Override
            public boolean isDebugEnabled() {
                return enable.getAsBoolean() && log.isDebugEnabled();
            }

            @Override
            public boolean isInfoEnabled() {
                return enable.getAsBoolean() && log.isInfoEnabled();
            }
        };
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
