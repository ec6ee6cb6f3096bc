/*
 * Process-wide map from CacheKey to any value, shared by all threads, with typed reads and loading
 * on a miss.
 */
package kd.fi.gl.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * 本节点（进程内）缓存，各线程共享
 */
public class LocalCacheHelper {

    private static final Map<CacheKey, Object> CACHE = new ConcurrentHashMap<>();

    private LocalCacheHelper() {
    }

    /**
     * @return 缓存的值，没有时为 null
     */
    public static <T> T get(CacheKey key, Class<T> type) {
        // type.cast throws ClassCastException when the stored value is of another type; a missing
        // key returns null.
        return type.cast(CACHE.get(key));
    }

    /**
     * @return 缓存的值；没有时由 loader 取得并放入缓存（取得 null 时不缓存，返回 null）
     */
    public static <T> T getIfAbsent(CacheKey key, Class<T> type, Supplier<T> loader) {
        T value = get(key, type);
        if (value == null) {
            value = loader.get();
            // A null result is not stored, so the loader runs again on the next call for that key.
            if (value != null) {
                put(key, value);
            }
        }
        return value;
    }

    public static void put(CacheKey key, Object value) {
        CACHE.put(key, value);
    }
}
