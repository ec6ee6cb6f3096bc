/*
 * Declares asynchronous status updates for voucher-synced bills, either one voucher with a status
 * or many voucher-to-status pairs.
 */
package kd.fi.gl.interfaces.service.voucher;

import java.util.Map;

public interface IVoucherSynStatusService {
    /**
     * 异步更新凭证同步单据状态
     *
     * @param voucherId
     * @param status
     */
    void synVoucherStatus(long voucherId, int status);

    /**
     * 异步更新凭证同步单据状态
     *
     * @param resultMap key:voucherId,value:biztp
     */
    void synVoucherStatus(Map<Long, Integer> resultMap);
}
