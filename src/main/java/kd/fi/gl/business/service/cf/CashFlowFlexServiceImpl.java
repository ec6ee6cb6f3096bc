/*
 * Implementation of ICashFlowFlexService registered in GLServiceFactory; the interface has no member yet.
 */
package kd.fi.gl.business.service.cf;

import kd.fi.gl.interfaces.service.cf.ICashFlowFlexService;

/**
 * <p>
 * 现金流量核算维度服务实现
 * </p >
 *
 * @see ICashFlowFlexService
 */
public class CashFlowFlexServiceImpl implements ICashFlowFlexService {
}
