/*
 * Part of the base-data module's replacement: the cache behind EntityLocalCacheService and
 * RedisCacheService, a map of values with their expiry time, loaded under a lock.
 */
package kd.fi.bd.business.service.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

final class MapCache {

    private final Map<Object, Object[]> entries = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    synchronized <V> V getOrLoad(Object key, Supplier<V> loader, int expireSeconds) {
        long now = System.currentTimeMillis();
        Object[] entry = entries.get(key);
        if (entry == null || (long) entry[1] < now) {
            long expiry = expireSeconds < 0 ? Long.MAX_VALUE : now + expireSeconds * 1000L;
            entry = new Object[]{loader.get(), expiry};
            entries.put(key, entry);
        }
        return (V) entry[0];
    }
}
