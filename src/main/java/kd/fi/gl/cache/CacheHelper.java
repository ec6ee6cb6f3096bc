/*
 * Gives out one DistributeCache per CacheModule, created on first request; computeIfAbsent on a
 * ConcurrentHashMap keeps concurrent first calls from creating two.
 */
package kd.fi.gl.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按缓存模块取缓存
 */
public class CacheHelper {

    private static final Map<CacheModule, DistributeCache> DISTRIBUTE_CACHES = new ConcurrentHashMap<>();

    private CacheHelper() {
    }

    /**
     * 模块的分布式缓存，同一模块总是同一个
     */
    public static DistributeCache getDistributeCache(CacheModule module) {
        return DISTRIBUTE_CACHES.computeIfAbsent(module, m -> new DistributeCache());
    }
}
