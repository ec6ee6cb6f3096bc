/*
 * Replacement of the base-data module's small helpers: extracting a value from each element of a
 * collection, taking the matching entries out of a map, and the text of a failed operation.
 */
package kd.fi.bd.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.entity.operate.result.OperationResult;

public class BDUtil {

    /** The extracted values in the order of the elements. */
    public static <T, R> List<R> extractToList(Collection<T> elements, Function<? super T, ? extends R> extractor) {
        return elements.stream().map(extractor).collect(Collectors.toList());
    }

    /** The distinct extracted values. */
    public static <T, R> Set<R> extractToSet(Collection<T> elements, Function<? super T, ? extends R> extractor) {
        return elements.stream().map(extractor).collect(Collectors.toSet());
    }

    /** Removes the entries that match from the map and gives them, in the map's order. */
    public static <K, V> Map<K, V> popFromMap(Map<K, V> map, Predicate<Map.Entry<K, V>> predicate) {
        Map<K, V> popped = new LinkedHashMap<>();
        Iterator<Map.Entry<K, V>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<K, V> entry = iterator.next();
            if (predicate.test(entry)) {
                popped.put(entry.getKey(), entry.getValue());
                iterator.remove();
            }
        }
        return popped;
    }

    /**
     * The message of a failed operation; with withPrefix the text starts with "操作失败：". A result
     * without a message gives "操作失败".
     */
    public static String buildOperationResultFailedMsg(OperationResult result, boolean withPrefix) {
        String message = result.getMessage();
        if (message == null || message.trim().isEmpty()) {
            return "操作失败";
        }
        return withPrefix ? "操作失败：" + message : message;
    }
}
