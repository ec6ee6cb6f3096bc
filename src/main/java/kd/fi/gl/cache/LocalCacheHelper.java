package kd.fi.gl.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
        return type.cast(CACHE.get(key));
    }

    public static void put(CacheKey key, Object value) {
        CACHE.put(key, value);
    }
}
