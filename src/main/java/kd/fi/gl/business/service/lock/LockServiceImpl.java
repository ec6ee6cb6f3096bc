/*
 * Runs a handler only when both a per-process lock and a distributed lock for the key can be taken
 * at once, without waiting. If either lock is busy, the handler is silently skipped.
 */
package kd.fi.gl.business.service.lock;

import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import kd.bos.dlock.DLock;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.orm.util.ConcurrentReferenceHashMap;
import kd.fi.gl.interfaces.service.lock.ILockService;
import kd.fi.gl.lock.LockHandler;

public class LockServiceImpl implements ILockService {
    /**
     * Shared by all instances. Holds one local lock per account-qualified key.
     */
    private static final Map<String, Lock> LOCAL_LOCK_HOLDER = new ConcurrentReferenceHashMap<>(16);
    Lock createLock(String key) {
        // Prefixing with CacheKeyUtil.getAcctId() keeps equal keys of different accounts apart.
        // computeIfAbsent makes concurrent callers receive the same lock object.
        return LOCAL_LOCK_HOLDER.computeIfAbsent(CacheKeyUtil.getAcctId() + "_" + key, k -> new ReentrantLock());
    }

    @Override
    public void tryDLock(String key, LockHandler lockHandler) {
        Lock lock = createLock(key);
        boolean locked = false;
        try {
            // tryLock returns at once, so threads of this process compete locally before any of
            // them asks for the distributed lock.
            locked = lock.tryLock();
            if (locked) {
                // local lock held, now try the distributed lock
                try (DLock dLock = DLock.create(key).fastMode()) {
                    if (dLock.tryLock()) {
                        lockHandler.handle();
                    }
                }
            }
        } finally {
            // Unlock only what was actually acquired; unlocking a ReentrantLock not held would
            // throw.
            if (locked) {
                lock.unlock();
            }
        }
    }
}
