/*
 * Replacement of the base-data module's cache service: a value per key, loaded once by the given
 * loader (one load at a time) and kept until it expires.
 */
package kd.fi.bd.interfaces.service;

import java.util.function.Supplier;

public interface CacheService<K, V> {

    /** The cached value, loaded first when missing; it expires after expireSeconds, or never for -1. */
    V getOrLoadSync(K key, Supplier<V> loader, int expireSeconds);
}
