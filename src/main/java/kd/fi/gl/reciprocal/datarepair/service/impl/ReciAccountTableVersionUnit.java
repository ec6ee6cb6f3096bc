/*
 * Lists reciprocal records that have no booked date and whose voucher exists, and fills in the
 * selected ones from their voucher's booked date with one SQL update.
 */
package kd.fi.gl.reciprocal.datarepair.service.impl;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.report.ReportQueryParam;
import kd.fi.gl.reciprocal.datarepair.service.AbstractDataCheckAndRepairService;

/**
 * 科目表版本化记账日期补充：往来记录没有记账日期（按记账日期取科目版本时会漏掉），修复时取其凭证的记账日期
 */
public class ReciAccountTableVersionUnit extends AbstractDataCheckAndRepairService {

    /**
     * The inner join drops records whose voucher row is gone, so every listed record has a voucher
     * to copy a date from.
     */
    private static final String CHECK = "inner join t_gl_voucher v on acct.fvoucherid = v.fid where acct.fbookeddate is null";

    @Override
    public DataSet queryCheckDataSet(ReportQueryParam param) {
        return queryAcccurrent(param, CHECK);
    }

    @Override
    public String repairSelected(String checkType, List<Long> selectedIds) {
        // The correlated subquery reads each row's own voucher, so one statement serves the whole
        // id list.
        return repairChecked(checkType, selectedIds, CHECK, false, () -> DB.execute(DBRoute.of("gl"), new SqlBuilder().append(
                "update t_gl_acccurrent set fbookeddate = (select v.fbookeddate from t_gl_voucher v where v.fid = t_gl_acccurrent.fvoucherid)")
                        .appendIn(" where fid", selectedIds)));
    }
}
