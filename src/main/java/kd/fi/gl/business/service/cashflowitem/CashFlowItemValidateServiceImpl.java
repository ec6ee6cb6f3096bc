/*
 * Implementation of ICashFlowItemValidateService registered in GLServiceFactory; the interface has no member yet.
 */
package kd.fi.gl.business.service.cashflowitem;

import kd.fi.gl.interfaces.service.cashflowitem.ICashFlowItemValidateService;

/**
 * <p>
 * 现金流量项目校验服务实现
 * </p >
 *
 * @see ICashFlowItemValidateService
 */
public class CashFlowItemValidateServiceImpl implements ICashFlowItemValidateService {
}
