/* Stand-in for the platform's thread cache: a plain map per thread. */
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class ThreadCache {

    private static final ThreadLocal<Map<Object, Object>> CACHE = ThreadLocal.withInitial(HashMap::new);

    @SuppressWarnings("unchecked")
    public static <T> T get(Object key) {
        return (T) CACHE.get().get(key);
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Object key, Supplier<T> supplier) {
        Map<Object, Object> cache = CACHE.get();
        if (!cache.containsKey(key)) {
            cache.put(key, supplier.get());
        }
        return (T) cache.get(key);
    }

    public static <T> T get(Object key, Supplier<T> supplier, boolean cacheNull) {
        T value = get(key, supplier);
        if (value == null && !cacheNull) {
            CACHE.get().remove(key);
        }
        return value;
    }

    /** Empties this thread's cache, as the platform does when a new request starts. */
    public static void clear() {
        CACHE.get().clear();
    }

    public static void put(Object key, Object value) {
        CACHE.get().put(key, value);
    }

    public static boolean exists(Object key) {
        return CACHE.get().containsKey(key);
    }

    public static void remove(Object key) {
        CACHE.get().remove(key);
    }
}
