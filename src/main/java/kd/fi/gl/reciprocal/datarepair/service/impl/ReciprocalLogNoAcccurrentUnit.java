/*
 * Lists write-off logs whose buyer record, write-off record or both are missing from
 * t_gl_acccurrent, shaped as report rows. Repair reverses the selected logs with
 * ReciprocalUtils.doUnWriteOff. Here the selected ids are log ids, so the recheck queries the log
 * table itself instead of going through repairChecked.
 */
package kd.fi.gl.reciprocal.datarepair.service.impl;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.report.ReportQueryParam;
import kd.fi.gl.reciprocal.ReciprocalUtils;
import kd.fi.gl.reciprocal.datarepair.service.AbstractDataCheckAndRepairService;

/**
 * 核销日志中无往来账记录：核销日志的一方或双方往来记录已不存在（结果行是核销日志，id 为日志 id），
 * 修复时反核销这些日志（仍在的一方还原余额）并删除日志
 */
public class ReciprocalLogNoAcccurrentUnit extends AbstractDataCheckAndRepairService {

    /**
     * The log amount fills both amountfor and amountbalfor, so each row has both amount columns.
     */
    private static final String CHECK = "select l.fid id, l.forgid org, l.fbooktypeid booktype, l.fperiodid period,"
            + " l.faccountid account, l.fcurrencyid currency, l.famountfor amountfor, l.famountfor amountbalfor"
            + " from t_gl_reciprocal_log l where (not exists (select 1 from t_gl_acccurrent a where a.fid = l.fbuyerentryid)"
            + " or not exists (select 1 from t_gl_acccurrent a where a.fid = l.fwriteoffentryid))";

    @Override
    public DataSet queryCheckDataSet(ReportQueryParam param) {
        return queryByOrg(param, new SqlBuilder().append(CHECK), "l");
    }

    @Override
    public String repairSelected(String checkType, List<Long> selectedIds) {
        // With nothing selected, no query runs and repair gets no action.
        if (selectedIds == null || selectedIds.isEmpty()) {
            return repair(checkType, selectedIds, selectedIds, selectedIds, null);
        }
        List<Long> checkedIds;
        // The appended " and l.fid in (...)" applies to the whole condition because CHECK wraps
        // its two not-exists tests in parentheses.
        try (DataSet checked = DB.queryDataSet(getClass().getSimpleName() + "_repairSelected", DBRoute.of("gl"),
                new SqlBuilder().append(CHECK).appendIn(" and l.fid", selectedIds))) {
            checkedIds = ids(checked);
        }
        return repair(checkType, selectedIds, checkedIds, List.of(), () -> ReciprocalUtils.doUnWriteOff(selectedIds));
    }
}
