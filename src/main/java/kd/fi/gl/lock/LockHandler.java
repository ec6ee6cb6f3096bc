/*
 * The work run while a lock is held.
 */
package kd.fi.gl.lock;

/**
 * 持有锁时执行的处理
 */
@FunctionalInterface
public interface LockHandler {

    void handle();
}
