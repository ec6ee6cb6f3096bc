/*
 * Builds local-cache keys as text from a prefix name and parts; keys are compared by that text.
 */
package kd.fi.gl.cache;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * 本地缓存的键：前缀加各组成部分
 */
public final class CacheKey {

    private final String key;

    private CacheKey(String key) {
        this.key = key;
    }

    public static CacheKey getCacheKey(CacheKeyPrefix prefix, Object... parts) {
        // Each part goes through String.valueOf, so null becomes "null". For example,
        // COMMON_ASSIST_CACHE with parts 1 and 2 gives COMMON_ASSIST_CACHE-1-2, and with no parts
        // gives just the prefix name.
        String suffix = Arrays.stream(parts).map(String::valueOf).collect(Collectors.joining("-"));
        return new CacheKey(parts.length == 0 ? prefix.name() : prefix.name() + "-" + suffix);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CacheKey && key.equals(((CacheKey) obj).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
