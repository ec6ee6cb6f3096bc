/*
 * Implementation of IMService registered in GLServiceFactory; the interface has no member yet.
 */
package kd.fi.gl.business.service.ms;

import kd.fi.gl.interfaces.service.ms.IMService;

/**
 * <p>
 * M服务实现
 * </p >
 *
 * @see IMService
 */
public class MServiceImpl implements IMService {
}
