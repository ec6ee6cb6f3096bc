/*
 * Replacement of the base-data module's application helper: a system property of the running
 * process, or the caller's default when it is not set.
 */
package kd.fi.bd.service.balance;

public class AppHelper {

    public static String getSystemProperty(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }
}
