/*
 * Book-level locks: one lock per org, book type and lock kind, taken without waiting. The handler
 * runs only while the lock is held; a busy lock skips it.
 */
package kd.fi.gl.lock;

import kd.bos.dlock.DLock;

/**
 * 账簿锁
 */
public class Lock {

    private Lock() {
    }

    /**
     * @return true when the lock was taken and the handler ran, false when another holder has it
     */
    public static boolean tryLock(long orgId, long bookTypeId, LockKey lockKey, LockHandler handler) {
        String key = "fi/gl/lock/" + lockKey.name() + "/" + orgId + "/" + bookTypeId;
        try (DLock lock = DLock.create(key).fastMode()) {
            if (!lock.tryLock()) {
                return false;
            }
            handler.handle();
            return true;
        }
    }
}
