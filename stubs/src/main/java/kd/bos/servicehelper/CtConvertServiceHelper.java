/*
 * Stand-in for the platform's cross-tenant conversion (push of bills into another tenant by a
 * conversion rule). The conversion is run by the synergy service of the target tenant, which is
 * out of reach here, so every push is refused: the result fails, with each selected bill among
 * the failed ids.
 */
package kd.bos.servicehelper;

import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;

public class CtConvertServiceHelper {

    public static CtConvertOperationResult ctPush(CtPushArgs args) {
        String message = "cross-tenant push to " + args.gettTenantCode() + "/" + args.gettAccountId()
                + " is refused: the synergy service is out of reach here";
        CtConvertOperationResult result = new CtConvertOperationResult();
        result.setSuccess(false);
        result.getReporter().setErrorMsg(message);
        if (args.getSelectedRows() != null) {
            for (ListSelectedRow row : args.getSelectedRows()) {
                result.getReporter().getFailIds().put(((Number) row.getPrimaryKeyValue()).longValue(), message);
            }
        }
        return result;
    }
}
