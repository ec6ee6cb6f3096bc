/*
 * Implementation of IVoucherBizDateService registered in GLServiceFactory; the interface has no member yet.
 */
package kd.fi.gl.business.service.voucher;

import kd.fi.gl.interfaces.service.voucher.IVoucherBizDateService;

/**
 * <p>
 * 凭证业务日期服务实现
 * </p >
 *
 * @see IVoucherBizDateService
 */
public class VoucherBizDateServiceImpl implements IVoucherBizDateService {
}
