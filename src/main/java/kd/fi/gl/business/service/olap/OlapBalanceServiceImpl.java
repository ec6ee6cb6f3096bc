/*
 * Implementation of IOlapBalanceService registered in GLServiceFactory; the interface has no member yet.
 */
package kd.fi.gl.business.service.olap;

import kd.fi.gl.interfaces.service.olap.IOlapBalanceService;

/**
 * <p>
 * Olap余额服务实现
 * </p >
 *
 * @see IOlapBalanceService
 */
public class OlapBalanceServiceImpl implements IOlapBalanceService {
}
