/*
 * Stand-in for the platform's operation service. The platform runs an operation of an entity with
 * the validators and plug-ins its form declares; none of these is registered here, so only the
 * operations that change a status field or delete are carried out: submit (billstatus A to B),
 * unsubmit (B to A), audit (B to C), unaudit (C back to B), a voucher's cashier check vouchercheck
 * (ischeck b to c) and voucheruncheck (c to b), post (ispost 0 to 1, an audited voucher only) and
 * antipost (1 to 0), a book's cash-flow initialisation closeinitcashflow (isendinitcashflow 0 to 1) and
 * uncloseinitcashflow (1 to 0), and delete; objects may be given as pks or as loaded DynamicObjects.
 * An object not in the status an operation starts from fails, the
 * others are done; any other operation fails for every object, as it has no implementation here.
 * Each object an operation fails on gets an error (its pk and why) in the result's validate result.
 * Options are not read.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.orm.query.QFilter;

public class OperationServiceHelper {

    /**
     * Operation → {status field, status it starts from, status it leaves[, another field, the
     * status that field must have]}.
     */
    private static final Map<String, String[]> STATUS_CHANGES = Map.of(
            "submit", new String[]{"billstatus", "A", "B"},
            "unsubmit", new String[]{"billstatus", "B", "A"},
            "audit", new String[]{"billstatus", "B", "C"},
            "unaudit", new String[]{"billstatus", "C", "B"},
            "vouchercheck", new String[]{"ischeck", "b", "c"},
            "voucheruncheck", new String[]{"ischeck", "c", "b"},
            "post", new String[]{"ispost", "0", "1", "billstatus", "C"},
            "antipost", new String[]{"ispost", "1", "0"},
            "closeinitcashflow", new String[]{"isendinitcashflow", "0", "1"},
            "uncloseinitcashflow", new String[]{"isendinitcashflow", "1", "0"});

    public static OperationResult executeOperate(String operationKey, String entityName, Object[] ids,
            OperateOption option) {
        OperationResult result = new OperationResult();
        List<String> failures = new ArrayList<>();
        ValidateResult errors = new ValidateResult();
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        String[] change = STATUS_CHANGES.get(operationKey);
        DynamicProperty status = change == null ? null : type.getProperty(change[0]);
        DynamicProperty required = change == null || change.length < 5 ? null : type.getProperty(change[3]);
        try (TXHandle tx = TX.required()) {
            for (Object given : ids) {
                Object id = given instanceof DynamicObject ? ((DynamicObject) given).getPkValue() : given;
                boolean done;
                if ("delete".equals(operationKey)) {
                    done = DeleteServiceHelper.delete(entityName, new QFilter[]{new QFilter("id", "=", id)}) > 0;
                } else if (change != null && status != null) {
                    String sql = "UPDATE " + type.getAlias() + " SET " + status.getAlias() + " = ? WHERE fid = ? AND "
                            + status.getAlias() + " = ?";
                    done = required == null
                            ? DB.update(DBRoute.of("sys"), sql, new Object[]{change[2], id, change[1]}) > 0
                            : DB.update(DBRoute.of("sys"), sql + " AND " + required.getAlias() + " = ?",
                                    new Object[]{change[2], id, change[1], change[4]}) > 0;
                } else {
                    done = false;
                }
                if (done) {
                    result.getSuccessPkIds().add(id);
                } else {
                    String message = change == null && !"delete".equals(operationKey)
                            ? "operation " + operationKey + " of " + entityName + " has no implementation here"
                            : "not found or not in the status " + operationKey + " starts from";
                    failures.add(id + ": " + message);
                    errors.addErrorInfo(new OperateErrorInfo(id, message));
                }
            }
        }
        if (!failures.isEmpty()) {
            result.setSuccess(false);
            result.setMessage(String.join("; ", failures));
            result.getValidateResult().addValidateError(errors);
        }
        return result;
    }
}
