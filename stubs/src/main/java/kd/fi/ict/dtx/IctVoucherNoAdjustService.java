/*
 * Replacement of the internal-transaction (ICT) module's service that follows renumbered vouchers:
 * the voucher number kept on their ICT records (ict_relacctrecord.voucherno) becomes the new one.
 * The parameter's "vchInfo" holds the pairs {new number, voucher id}.
 */
package kd.fi.ict.dtx;

import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.sdk.api.EventualConsistencyService;

public class IctVoucherNoAdjustService extends EventualConsistencyService {

    @Override
    public DtxResponse execute(Object param, Object lastReturn) {
        for (Object pair : (List<?>) ((CommonParam) param).get("vchInfo")) {
            Object[] numberAndId = (Object[]) pair;
            DB.update(DBRoute.of("ict"), "UPDATE t_ict_relacctrecord SET fvoucherno = ? WHERE fvoucherid = ?",
                    new Object[]{numberAndId[0], numberAndId[1]});
        }
        return null;
    }
}
