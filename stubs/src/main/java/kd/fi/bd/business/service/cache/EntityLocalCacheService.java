/*
 * Replacement of the base-data module's entity-scoped local cache: one in-process cache per entity
 * id, shared by every instance made for that entity.
 */
package kd.fi.bd.business.service.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import kd.fi.bd.interfaces.service.CacheService;

public class EntityLocalCacheService<K, V> implements CacheService<K, V> {

    private static final Map<String, MapCache> CACHES = new ConcurrentHashMap<>();

    private final MapCache cache;

    public EntityLocalCacheService(String entityId) {
        this.cache = CACHES.computeIfAbsent(entityId, k -> new MapCache());
    }

    @Override
    public V getOrLoadSync(K key, Supplier<V> loader, int expireSeconds) {
        return cache.getOrLoad(key, loader, expireSeconds);
    }
}
