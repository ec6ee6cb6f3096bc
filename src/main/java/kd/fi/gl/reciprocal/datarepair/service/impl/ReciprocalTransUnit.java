package kd.fi.gl.reciprocal.datarepair.service.impl;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.report.ReportQueryParam;
import kd.fi.gl.reciprocal.datarepair.service.AbstractDataCheckAndRepairService;

/**
 * 科目表版本化往来余额结转：账簿换用新科目表后，未核销完的往来记录仍挂在旧科目表下，修复时结转到账簿当前的科目表
 */
public class ReciprocalTransUnit extends AbstractDataCheckAndRepairService {

    private static final String CHECK = "inner join t_bd_accountbooks b on b.forgid = acct.forgid and b.fbookstypeid = acct.fbooktypeid"
            + " where acct.fstatus != '2' and b.faccounttableid != acct.facctableid";

    @Override
    public DataSet queryCheckDataSet(ReportQueryParam param) {
        return queryAcccurrent(param, CHECK);
    }

    @Override
    public String repairSelected(String checkType, List<Long> selectedIds) {
        return repairChecked(checkType, selectedIds, CHECK, false, () -> DB.execute(DBRoute.of("gl"), new SqlBuilder().append(
                "update t_gl_acccurrent set facctableid = (select b.faccounttableid from t_bd_accountbooks b"
                        + " where b.forgid = t_gl_acccurrent.forgid and b.fbookstypeid = t_gl_acccurrent.fbooktypeid)")
                        .appendIn(" where fid", selectedIds)));
    }
}
