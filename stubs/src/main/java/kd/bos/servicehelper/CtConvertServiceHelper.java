/*
 * Stand-in for the platform's cross-tenant conversion (push of bills into another tenant by a
 * conversion rule). The conversion itself is run by the synergy service of the target tenant, out
 * of reach here: a push is checked against its rule (t_botp_ctconvertrule: the rule of that id
 * must be enabled and lead from the current tenant's source entity to the target tenant, account
 * and entity of the push) and kept in table t_botp_ctpush, one row per selected bill. A push that
 * its rule does not allow fails, with each selected bill among the failed ids.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;

public class CtConvertServiceHelper {

    public static CtConvertOperationResult ctPush(CtPushArgs args) {
        List<Long> billIds = new ArrayList<>();
        if (args.getSelectedRows() != null) {
            for (ListSelectedRow row : args.getSelectedRows()) {
                billIds.add(((Number) row.getPrimaryKeyValue()).longValue());
            }
        }
        RequestContext context = RequestContext.get();
        boolean allowed = DB.query(DBRoute.meta, "SELECT COUNT(*) FROM t_botp_ctconvertrule WHERE fid = ? AND fenable = '1'"
                + " AND fsourcetenant = ? AND fsourcedatacenter = ? AND fsourceentity = ? AND ftargettenant = ?"
                + " AND ftargetaccount = ? AND ftargetentity = ?", new Object[]{args.getRuleId(), context.getTenantId(),
                context.getAccountId(), args.getSourceEntityNumber(), args.gettTenantCode(), args.gettAccountId(),
                args.getTargetEntityNumber()}, rs -> rs.next() && rs.getInt(1) > 0);
        CtConvertOperationResult result = new CtConvertOperationResult();
        result.setSuccess(allowed);
        if (!allowed) {
            String message = String.format("no enabled rule %s pushes %s to %s of %s/%s", args.getRuleId(),
                    args.getSourceEntityNumber(), args.getTargetEntityNumber(), args.gettTenantCode(), args.gettAccountId());
            result.getReporter().setErrorMsg(message);
            billIds.forEach(id -> result.getReporter().getFailIds().put(id, message));
            return result;
        }
        List<Object[]> rows = new ArrayList<>();
        for (Long id : billIds) {
            rows.add(new Object[]{args.getRuleId(), args.getSourceEntityNumber(), id, args.gettTenantCode(),
                    args.gettAccountId(), args.getTargetEntityNumber()});
        }
        DB.executeBatch(DBRoute.meta, "INSERT INTO t_botp_ctpush (fruleid, fsourceentity, fsourcebillid, ftargettenant,"
                + " ftargetaccount, ftargetentity) VALUES (?, ?, ?, ?, ?, ?)", rows);
        return result;
    }
}
