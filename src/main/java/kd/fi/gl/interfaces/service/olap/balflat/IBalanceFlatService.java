/*
 * Flattened balances, registered in GLServiceFactory. No caller in the module uses a member of it yet.
 */
package kd.fi.gl.interfaces.service.olap.balflat;

/**
 * <p>
 * 余额打平服务
 * </p >
 */
public interface IBalanceFlatService {
}
