/*
 * Declares the sync of balances into the OLAP store for the orgs and book type of the current sync
 * context.
 */
package kd.fi.gl.interfaces.service.olap;

/**
 * <p>
 * Olap余额同步服务
 * </p >
 */
public interface IOlapBalSyncService {

    /**
     * 同步当前上下文中组织、账簿类型的余额到Olap
     */
    void sync();
}
