/*
 * Balances kept in the OLAP store, registered in GLServiceFactory. No caller in the module uses a member of it yet.
 */
package kd.fi.gl.interfaces.service.olap;

/**
 * <p>
 * Olap余额服务
 * </p >
 */
public interface IOlapBalanceService {
}
