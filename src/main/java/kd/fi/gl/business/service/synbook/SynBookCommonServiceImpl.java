/*
 * Implementation of ISynBookCommonService registered in GLServiceFactory; the interface has no member yet.
 */
package kd.fi.gl.business.service.synbook;

import kd.fi.gl.interfaces.service.synbook.ISynBookCommonService;

/**
 * <p>
 * 同步账簿公共服务实现
 * </p >
 *
 * @see ISynBookCommonService
 */
public class SynBookCommonServiceImpl implements ISynBookCommonService {
}
