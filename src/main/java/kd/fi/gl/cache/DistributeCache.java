/*
 * Text key-value store for one cache module, kept in a ConcurrentHashMap; the package-private
 * constructor leaves CacheHelper as the way to obtain one.
 */
package kd.fi.gl.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一个缓存模块的分布式缓存（文本键值）；这里只有一个节点，即为进程内的表
 */
public class DistributeCache {

    private final Map<String, String> values = new ConcurrentHashMap<>();

    DistributeCache() {
    }

    /**
     * @return 键对应的值，没有时为 null
     */
    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void remove(String key) {
        values.remove(key);
    }
}
