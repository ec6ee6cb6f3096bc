/*
 * Lists reciprocal records whose written-off original amount disagrees with the sum of their logs.
 * Repair runs with the flag true and the balance reset shared with NoReciprocalLogUnit.
 */
package kd.fi.gl.reciprocal.datarepair.service.impl;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;
import kd.fi.gl.reciprocal.datarepair.service.AbstractDataCheckAndRepairService;

/**
 * 核销金额有误：往来记录已核销的原币金额（挂账金额与余额之差的绝对值）不等于其核销日志核销金额之和，
 * 修复时反核销其全部日志，余额还原为挂账金额、状态改为未核销
 */
public class WriteOffAmountErrorUnit extends AbstractDataCheckAndRepairService {

    /**
     * For example, amountfor 100 with amountbalfor 40 has 60 written off, so logs summing 50 get
     * it listed. coalesce counts a record with no logs as 0, so an untouched record is not listed.
     */
    private static final String CHECK = "where abs(acct.famountfor - acct.famountbalfor) != coalesce((select sum(l.famountfor)"
            + " from t_gl_reciprocal_log l where l.fbuyerentryid = acct.fid or l.fwriteoffentryid = acct.fid), 0)";

    @Override
    public DataSet queryCheckDataSet(ReportQueryParam param) {
        return queryAcccurrent(param, CHECK);
    }

    @Override
    public String repairSelected(String checkType, List<Long> selectedIds) {
        return repairChecked(checkType, selectedIds, CHECK, true, () -> NoReciprocalLogUnit.resetBalances(selectedIds));
    }
}
