/*
 * Business dates of vouchers, registered in GLServiceFactory. No caller in the build uses a member of it yet.
 */
package kd.fi.gl.interfaces.service.voucher;

/**
 * <p>
 * 凭证业务日期服务
 * </p >
 */
public interface IVoucherBizDateService {
}
