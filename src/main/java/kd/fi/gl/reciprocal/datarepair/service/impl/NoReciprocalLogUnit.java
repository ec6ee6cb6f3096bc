/*
 * Finds reciprocal records marked as written off or partly written off that no write-off log names
 * as buyer or write-off entry. Repair restores the selected records' balances through
 * resetBalances, which WriteOffAmountErrorUnit also calls.
 */
package kd.fi.gl.reciprocal.datarepair.service.impl;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.gl.reciprocal.datarepair.service.AbstractDataCheckAndRepairService;

/**
 * 无对应核销日志：往来记录标为已（部分）核销，却没有任何核销日志，修复时余额还原为挂账金额、状态改为未核销
 */
public class NoReciprocalLogUnit extends AbstractDataCheckAndRepairService {

    /**
     * Status '0' is the unwritten-off state that resetBalances sets, so only records in another
     * state with no matching log are listed.
     */
    private static final String CHECK = "where acct.fstatus != '0' and not exists (select 1 from t_gl_reciprocal_log l"
            + " where l.fbuyerentryid = acct.fid or l.fwriteoffentryid = acct.fid)";

    @Override
    public DataSet queryCheckDataSet(ReportQueryParam param) {
        return queryAcccurrent(param, CHECK);
    }

    @Override
    public String repairSelected(String checkType, List<Long> selectedIds) {
        return repairChecked(checkType, selectedIds, CHECK, false, () -> resetBalances(selectedIds));
    }

    /**
     * 往来记录余额还原为挂账金额，状态改为未核销
     */
    static void resetBalances(List<Long> ids) {
        DynamicObject[] accts = BusinessDataServiceHelper.load(ids.toArray(), EntityMetadataCache.getDataEntityType("gl_acccurrent"));
        for (DynamicObject acct : accts) {
            // The balance goes back to the booked amount in both currencies; for example amountfor
            // 100 with amountbalfor 30 gives amountbalfor 100.
            acct.set("amountbalfor", acct.getBigDecimal("amountfor"));
            acct.set("amountbal", acct.getBigDecimal("amount"));
            acct.set("status", "0");
        }
        SaveServiceHelper.update(accts);
    }
}
