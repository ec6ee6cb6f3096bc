/*
 * Business dates of vouchers, registered in GLServiceFactory.
 */
package kd.fi.gl.interfaces.service.voucher;

/**
 * <p>
 * 凭证业务日期服务
 * </p >
 */
public interface IVoucherBizDateService {

    /**
     * 是否启用分录业务日期
     */
    boolean isEntryBizDateEnabled();
}
