/*
 * Runs as a step of an eventual-consistency distributed transaction. It reads the voucher ids from
 * a VoucherSynDiffParam, splits them into batches, and passes each batch to the IDiffDealService
 * difference synchronisation, together with the same clear-difference ids every time.
 */
package kd.fi.gl.govt.dtxservice;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.kdtx.common.exception.NoRetryException;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.sdk.api.EventualConsistencyService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.govt.business.service.IDiffDealService;

public class DtxVoucherSynDiffService extends EventualConsistencyService {

    private static final Log LOG = LogFactory.getLog(DtxVoucherSynDiffService.class);
    @Override
    public DtxResponse execute(Object param, Object lastReturn) {
        // This cast sits outside the try, so a ClassCastException from it is not wrapped in
        // NoRetryException.
        VoucherSynDiffParam voucherSynDiffParam = (VoucherSynDiffParam) param;
        try {
            LOG.info("BEGIN DtxVoucherSynDiffService---");
            Set<Long> voucherIds = voucherSynDiffParam.getVoucherIds();
            // Batches hold at most 200 ids, so 450 ids give three calls of 200, 200 and 50. Each
            // batch is copied into a new HashSet because synDiffDeal takes a Set.
            List<List<Long>> partition = Lists.partition(new ArrayList<>(voucherIds), 200);
            for (List<Long> vchSubList : partition) {
                GLServiceFactory.getService(IDiffDealService.class).synDiffDeal(new HashSet<>(vchSubList),
                    voucherSynDiffParam.getClearDiffVchIds());
            }
        } catch (Throwable cause) {
            LOG.error(cause);
            throw new NoRetryException(cause.getMessage(), cause);
        }
        return null;
    }
}
