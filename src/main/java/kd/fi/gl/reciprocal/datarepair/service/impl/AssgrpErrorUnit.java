/*
 * Finds master reciprocal records whose assist group differs from their voucher entry's, and
 * overwrites the record's group with the entry's. Both the recheck and the new values come from
 * one query, and the records' write-offs are reversed before saving.
 */
package kd.fi.gl.reciprocal.datarepair.service.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.gl.reciprocal.datarepair.service.AbstractDataCheckAndRepairService;

/**
 * 维度有误：往来记录（主档）的核算维度与其凭证分录的不同，修复时反核销后改为分录的维度
 */
public class AssgrpErrorUnit extends AbstractDataCheckAndRepairService {

    /**
     * Only master records (fid equal to fmasterid) are checked. The inner join drops records whose
     * voucher entry no longer exists.
     */
    private static final String CHECK = "inner join t_gl_voucherentry ve on acct.fvoucherid = ve.fid and acct.fvchentryid = ve.fentryid"
            + " where acct.fassgrpid != ve.fassgrpid and acct.fid = acct.fmasterid";

    @Override
    public DataSet queryCheckDataSet(ReportQueryParam param) {
        return queryAcccurrent(param, CHECK);
    }

    @Override
    public String repairSelected(String checkType, List<Long> selectedIds) {
        if (selectedIds == null || selectedIds.isEmpty()) {
            return repair(checkType, selectedIds, selectedIds, selectedIds, null);
        }
        // 往来记录 id -> 分录的维度
        Map<Long, Long> assgrps = new HashMap<>(16);
        // One query both rechecks the selection and reads each entry's current group, so the
        // values written are the ones the check just compared.
        SqlBuilder sql = new SqlBuilder().append("select acct.fid id, ve.fassgrpid assgrp from t_gl_acccurrent acct " + CHECK)
                .appendIn(" and acct.fid", selectedIds);
        try (DataSet checked = DB.queryDataSet(getClass().getSimpleName() + "_repairSelected", DBRoute.of("gl"), sql)) {
            for (Row row : checked) {
                assgrps.put(row.getLong("id"), row.getLong("assgrp"));
            }
        }
        // The map's keys serve as the checked ids, so a record corrected since selection fails the
        // containsAll test, and the action is not run.
        return repair(checkType, selectedIds, List.copyOf(assgrps.keySet()), selectedIds, () -> {
            DynamicObject[] accts = BusinessDataServiceHelper.load(selectedIds.toArray(),
                    EntityMetadataCache.getDataEntityType("gl_acccurrent"));
            for (DynamicObject acct : accts) {
                // The map value is looked up by record id and always exists here, because repair
                // only runs the action when every selected id is a key.
                acct.set("assgrp", assgrps.get(acct.getLong("id")));
            }
            SaveServiceHelper.update(accts);
        });
    }
}
