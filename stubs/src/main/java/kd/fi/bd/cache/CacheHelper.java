/* Replacement of the base-data module's cache access: one distributed cache per region, kept while the process runs. */
package kd.fi.bd.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheHelper {

    private static final Map<CacheModule, DistributeCache> CACHES = new ConcurrentHashMap<>();

    public static DistributeCache getDistributeCache(CacheModule module) {
        return CACHES.computeIfAbsent(module, m -> new DistributeCache());
    }
}
