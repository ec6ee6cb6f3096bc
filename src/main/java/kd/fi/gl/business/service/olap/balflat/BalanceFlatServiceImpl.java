/*
 * Implementation of IBalanceFlatService registered in GLServiceFactory; the interface has no member yet.
 */
package kd.fi.gl.business.service.olap.balflat;

import kd.fi.gl.interfaces.service.olap.balflat.IBalanceFlatService;

/**
 * <p>
 * 余额打平服务实现
 * </p >
 *
 * @see IBalanceFlatService
 */
public class BalanceFlatServiceImpl implements IBalanceFlatService {
}
