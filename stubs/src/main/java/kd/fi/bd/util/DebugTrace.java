/*
 * Replacement of the base-data module's debug-trace switch: tracing is on when the system property
 * fi.debugtrace.enable is "true", so callers write their extra diagnostic logs only then.
 */
package kd.fi.bd.util;

public class DebugTrace {

    public static boolean enable() {
        return Boolean.parseBoolean(System.getProperty("fi.debugtrace.enable", "false"));
    }

    /** Runs the diagnostic action only when tracing is on. */
    public static void action(Runnable action) {
        if (enable()) {
            action.run();
        }
    }
}
