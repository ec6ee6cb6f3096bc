/*
 * Runs as a step of an eventual-consistency distributed transaction. It reads the other tenant's
 * voucher ids and their new numbers from a VoucherSynBillNoParam and sends them to that tenant,
 * which sets each voucher's bill number.
 */
package kd.fi.gl.voucher.dtxservice;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.ctsy.api.CtsyTenant;
import kd.bos.kdtx.common.exception.NoRetryException;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.sdk.api.EventualConsistencyService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.gl.voucher.multenant.MulTenantVoucherUtil;
import kd.fi.gl.voucher.param.VoucherSynBillNoParam;
import kd.fi.gl.voucher.vo.TenantKey;

/**
 * execute receives a VoucherSynBillNoParam as param; lastReturn is not read.
 */
public class DtxVoucherSynBillNoService extends EventualConsistencyService {

    private static final Log LOG = LogFactory.getLog(DtxVoucherSynBillNoService.class);

    @Override
    public DtxResponse execute(Object param, Object lastReturn) {
        // The cast is outside the try, so a param of another type escapes as ClassCastException
        // rather than NoRetryException.
        VoucherSynBillNoParam voucherSynBillNoParam = (VoucherSynBillNoParam) param;
        try {
            LOG.info("BEGIN DtxVoucherSynBillNoService---");
            TenantKey tenantKey = voucherSynBillNoParam.getTenantKey();
            CtsyTenant ctsyTenant = new CtsyTenant();
            ctsyTenant.setTenantId(tenantKey.getTenantId());
            // The account id is stored as text; a non-numeric value throws NumberFormatException,
            // which the catch below wraps.
            ctsyTenant.setAccountId(Long.parseLong(tenantKey.getAccountId()));
            Map<Long, Map<String, Object>> vchInfo = new HashMap<>(voucherSynBillNoParam.getVoucherSynBillNoMap().size());
            // Each voucher gets a one-entry field map, so only its billno is set in the other
            // tenant.
            voucherSynBillNoParam.getVoucherSynBillNoMap().forEach((voucherId, billNo) ->
                    vchInfo.put(voucherId, Collections.singletonMap("billno", billNo)));
            MulTenantVoucherUtil.updateVchInfo(vchInfo, ctsyTenant);
        } catch (Throwable cause) {
            LOG.error(cause);
            // Any failure, errors included, is logged and rethrown as NoRetryException carrying
            // the original cause and message.
            throw new NoRetryException(cause.getMessage(), cause);
        }
        // Returns null after a successful update.
        return null;
    }
}
