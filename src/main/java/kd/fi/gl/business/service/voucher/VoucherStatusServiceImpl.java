/*
 * Implementation of IVoucherStatusService registered in GLServiceFactory; the interface has no member yet.
 */
package kd.fi.gl.business.service.voucher;

import kd.fi.gl.interfaces.service.voucher.IVoucherStatusService;

/**
 * <p>
 * 凭证状态服务实现
 * </p >
 *
 * @see IVoucherStatusService
 */
public class VoucherStatusServiceImpl implements IVoucherStatusService {
}
