/*
 * Keeps locks in one static map in this JVM, so they apply only among callers in the same process.
 * A caller requires a set of ids and later releases that set under the same operation name.
 */
package kd.fi.gl.util;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据互斥锁：按实体和数据 ID 加锁，同一数据同一时刻只能被一个操作持有
 */
public class MutexRequireHelper {

    /**
     * 实体#ID → 持有锁的操作
     */
    private static final Map<String, String> LOCKS = new ConcurrentHashMap<>();

    private MutexRequireHelper() {
    }

    /**
     * 逐个申请锁
     *
     * @return 申请到的 ID；少于传入的 ID 说明有数据已被其他操作锁定
     */
    public static Set<Long> batchRequire(String entity, Set<Long> ids, String operation) {
        Set<Long> locked = new HashSet<>(ids.size());
        for (Long id : ids) {
            // putIfAbsent claims a key atomically; a key already held, even by the same operation,
            // is not returned.
            if (LOCKS.putIfAbsent(key(entity, id), operation) == null) {
                locked.add(id);
            }
        }
        return locked;
    }

    /**
     * 释放本操作持有的锁
     */
    public static void batchRelease(String entity, Set<Long> ids, String operation) {
        for (Long id : ids) {
            // remove(key, value) drops a lock only when this operation holds it, so releasing ids
            // it never got leaves other operations' locks in place.
            LOCKS.remove(key(entity, id), operation);
        }
    }

    private static String key(String entity, Long id) {
        return entity + "#" + id;
    }
}
