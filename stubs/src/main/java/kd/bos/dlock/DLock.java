/*
 * Stand-in for the platform's distributed lock: here one process, so a lock per key in this
 * process. tryLock takes it when it is free; close gives it back if this handle holds it.
 */
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class DLock implements AutoCloseable {

    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

    private final ReentrantLock lock;
    private boolean held;

    private DLock(String key) {
        this.lock = LOCKS.computeIfAbsent(key, k -> new ReentrantLock());
    }

    public static DLock create(String key) {
        return new DLock(key);
    }

    /** The platform's fast mode skips its lock bookkeeping; in process there is none to skip. */
    public DLock fastMode() {
        return this;
    }

    public boolean tryLock() {
        if (!held) {
            held = lock.tryLock();
        }
        return held;
    }

    @Override
    public void close() {
        if (held) {
            held = false;
            lock.unlock();
        }
    }
}
