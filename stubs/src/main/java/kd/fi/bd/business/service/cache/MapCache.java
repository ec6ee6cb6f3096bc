/*
 * Part of the base-data module's replacement: the cache behind EntityLocalCacheService and
 * RedisCacheService, a map of values with their expiry time, loaded under a lock.
 */
package kd.fi.bd.business.service.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import kd.bos.db.Database;

final class MapCache {

    private final Map<Object, Object[]> entries = new ConcurrentHashMap<>();

    /** The database reset the entries were loaded after: a reset database starts with an empty cache. */
    private long resets = Database.resets();

    @SuppressWarnings("unchecked")
    synchronized <V> V getOrLoad(Object key, Supplier<V> loader, int expireSeconds) {
        if (resets != Database.resets()) {
            entries.clear();
            resets = Database.resets();
        }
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
