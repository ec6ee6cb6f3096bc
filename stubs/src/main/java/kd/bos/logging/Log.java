/* Stand-in for the platform's log: messages with {} placeholders, written through java.util.logging. */
package kd.bos.logging;

public interface Log {

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);

    default void error(Throwable e) {
        error(String.valueOf(e.getMessage()), e);
    }

    default void warn(Throwable e) {
        warn(String.valueOf(e.getMessage()), e);
    }

    void debug(String message, Object... args);

    boolean isDebugEnabled();

    boolean isInfoEnabled();
}
