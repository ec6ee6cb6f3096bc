/*
 * Validation of cash-flow items, registered in GLServiceFactory. No caller in the module uses a member of it yet.
 */
package kd.fi.gl.interfaces.service.cashflowitem;

/**
 * <p>
 * 现金流量项目校验服务
 * </p >
 */
public interface ICashFlowItemValidateService {
}
