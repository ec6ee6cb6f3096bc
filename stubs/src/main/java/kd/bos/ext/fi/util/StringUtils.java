/* Stand-in for the finance extension's string checks: null counts as empty. */
package kd.bos.ext.fi.util;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }
}
