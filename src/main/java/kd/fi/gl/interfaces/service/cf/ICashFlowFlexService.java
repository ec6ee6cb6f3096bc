/*
 * Assist dimensions (flex fields) of cash-flow items, registered in GLServiceFactory. No caller in the module uses a member of it yet.
 */
package kd.fi.gl.interfaces.service.cf;

/**
 * <p>
 * 现金流量核算维度服务
 * </p >
 */
public interface ICashFlowFlexService {
}
