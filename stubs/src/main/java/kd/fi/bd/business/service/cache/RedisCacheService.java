/*
 * Replacement of the base-data module's distributed (Redis) cache service. There is one process
 * here, so the distributed cache is a plain map shared by every instance.
 */
package kd.fi.bd.business.service.cache;

import java.util.function.Supplier;

import kd.fi.bd.interfaces.service.CacheService;

public class RedisCacheService<K, V> implements CacheService<K, V> {

    private static final MapCache CACHE = new MapCache();

    @Override
    public V getOrLoadSync(K key, Supplier<V> loader, int expireSeconds) {
        return CACHE.getOrLoad(key, loader, expireSeconds);
    }
}
