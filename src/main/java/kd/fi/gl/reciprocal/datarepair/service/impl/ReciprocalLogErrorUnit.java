/*
 * Lists reciprocal records named in a write-off log whose org, book type, account or currency
 * differs from the record's own. Repair goes through repairChecked with the flag true and no extra
 * action.
 */
package kd.fi.gl.reciprocal.datarepair.service.impl;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;
import kd.fi.gl.reciprocal.datarepair.service.AbstractDataCheckAndRepairService;

/**
 * 核销日志对应往来账有误：往来记录所在的核销日志的组织、账簿类型、科目或币种与该记录不同，修复时反核销该记录
 */
public class ReciprocalLogErrorUnit extends AbstractDataCheckAndRepairService {

    /**
     * One mismatching log is enough for a record to be listed, whichever side it is on: buyer or
     * write-off entry.
     */
    private static final String CHECK = "where exists (select 1 from t_gl_reciprocal_log l"
            + " where (l.fbuyerentryid = acct.fid or l.fwriteoffentryid = acct.fid) and (l.forgid != acct.forgid"
            + " or l.fbooktypeid != acct.fbooktypeid or l.faccountid != acct.faccountid or l.fcurrencyid != acct.fcurrencyid))";

    @Override
    public DataSet queryCheckDataSet(ReportQueryParam param) {
        return queryAcccurrent(param, CHECK);
    }

    @Override
    public String repairSelected(String checkType, List<Long> selectedIds) {
        return repairChecked(checkType, selectedIds, CHECK, true, () -> { });
    }
}
