/*
 * Replacement of the internal-transaction (ICT) module's service that follows a voucher change: with
 * the operator UnAudit the ICT records tied to the vouchers (ict_relacctrecord and ict_relcfrecord)
 * are removed, with PreCf only their cash-flow records (ict_relcfrecord). The parameter holds
 * "operator" and "vchInfo" (the voucher ids as text).
 */
package kd.fi.ict.dtx;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.sdk.api.EventualConsistencyService;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

public class IctVoucherModifyService extends EventualConsistencyService {

    @Override
    public DtxResponse execute(Object param, Object lastReturn) {
        CommonParam values = (CommonParam) param;
        List<Long> voucherIds = ((List<?>) values.get("vchInfo")).stream().map(id -> Long.valueOf(id.toString()))
                .collect(Collectors.toList());
        QFilter[] filters = new QFilter("voucherid", "in", voucherIds).toArray();
        if ("UnAudit".equals(values.get("operator"))) {
            DeleteServiceHelper.delete("ict_relacctrecord", filters);
        }
        DeleteServiceHelper.delete("ict_relcfrecord", filters);
        return null;
    }
}
