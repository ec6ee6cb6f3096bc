/* Stand-in for the platform's string helpers. */
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNotBlank(String text) {
        return !isBlank(text);
    }

    /** The items' texts with the separator between them. */
    public static String join(Object[] items, String separator) {
        return join(java.util.Arrays.asList(items), separator);
    }

    /** The items' texts with the separator between them. */
    public static String join(Iterable<?> items, String separator) {
        StringBuilder result = new StringBuilder();
        for (Object item : items) {
            result.append(result.length() == 0 ? "" : separator).append(item);
        }
        return result.toString();
    }
}
