/*
 * Finds and removes extra reciprocal records that share one voucher entry, keeping the lowest id.
 * Selected records are reversed out of their write-offs before they are deleted.
 */
package kd.fi.gl.reciprocal.datarepair.service.impl;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.fi.gl.reciprocal.datarepair.service.AbstractDataCheckAndRepairService;

/**
 * 往来账记录重复：同一凭证分录有多条往来记录，保留 id 最小的一条，其余（反核销后）删除
 */
public class AcccurrentDuplicateUnit extends AbstractDataCheckAndRepairService {

    /**
     * A row matches when another row on the same voucher and entry has a smaller fid, so the
     * smallest never appears. Example: fids 10, 12 and 15 on one entry yield 12 and 15. Rows with
     * entry id 0 are skipped.
     */
    private static final String CHECK = "where acct.fvchentryid != 0 and exists (select 1 from t_gl_acccurrent b"
            + " where b.fvoucherid = acct.fvoucherid and b.fvchentryid = acct.fvchentryid and b.fid < acct.fid)";

    @Override
    public DataSet queryCheckDataSet(ReportQueryParam param) {
        return queryAcccurrent(param, CHECK);
    }

    @Override
    public String repairSelected(String checkType, List<Long> selectedIds) {
        // undoWriteOffs is true, so write-off logs touching these records are reversed before the
        // records are deleted.
        return repairChecked(checkType, selectedIds, CHECK, true,
                () -> DeleteServiceHelper.delete("gl_acccurrent", new QFilter[]{new QFilter("id", QCP.in, selectedIds)}));
    }
}
