/* Stand-in for the platform's log factory: java.util.logging behind the platform's Log. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return getLog(type.getName());
    }

    public static Log getLog(String name) {
        Logger logger = Logger.getLogger(name);
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                log(Level.INFO, message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                log(Level.WARNING, message, args);
            }

            @Override
            public void error(String message, Object... args) {
                log(Level.SEVERE, message, args);
            }

            @Override
            public void debug(String message, Object... args) {
                log(Level.FINE, message, args);
            }

            @Override
            public boolean isDebugEnabled() {
                return logger.isLoggable(Level.FINE);
            }

            @Override
            public boolean isInfoEnabled() {
                return logger.isLoggable(Level.INFO);
            }

            private void log(Level level, String message, Object[] args) {
                if (!logger.isLoggable(level)) {
                    return;
                }
                Throwable thrown = null;
                StringBuilder text = new StringBuilder();
                int next = 0;
                String rest = String.valueOf(message);
                int at;
                while ((at = rest.indexOf("{}")) >= 0 && args != null && next < args.length) {
                    text.append(rest, 0, at).append(args[next++]);
                    rest = rest.substring(at + 2);
                }
                text.append(rest);
                if (args != null && args.length > next && args[args.length - 1] instanceof Throwable) {
                    thrown = (Throwable) args[args.length - 1];
                }
                logger.log(level, text.toString(), thrown);
            }
        };
    }
}
