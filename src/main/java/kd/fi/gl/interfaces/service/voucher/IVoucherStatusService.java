/*
 * Voucher statuses, registered in GLServiceFactory. No caller in the module uses a member of it yet.
 */
package kd.fi.gl.interfaces.service.voucher;

/**
 * <p>
 * 凭证状态服务
 * </p >
 */
public interface IVoucherStatusService {
}
