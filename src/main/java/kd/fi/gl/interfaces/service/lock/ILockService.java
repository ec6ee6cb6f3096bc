package kd.fi.gl.interfaces.service.lock;

import kd.fi.gl.lock.LockHandler;

/* ClassName: ILockService.java
 * <p>
 * 锁管理
 * <p>Package:
 * <code>kd.fi.gl.interfaces.service.lock</code>
 */
public interface ILockService {
    /**
     * 获取锁并执行处理器
     *
     * @param key
     * @param handler
     */
    void tryDLock(String key, LockHandler handler);
}
