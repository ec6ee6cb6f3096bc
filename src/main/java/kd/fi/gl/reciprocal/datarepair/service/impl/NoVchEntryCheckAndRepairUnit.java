/*
 * Lists reciprocal records whose voucher entry no longer exists, for the org and book type in the
 * report filter, and deletes the selected ones.
 */
package kd.fi.gl.reciprocal.datarepair.service.impl;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.fi.gl.reciprocal.datarepair.service.AbstractDataCheckAndRepairService;
import kd.fi.gl.reciprocal.datarepair.util.ReciprocalDataRepairUtil;

/**
 * 无凭证分录：往来记录对应的凭证分录已不存在，修复时反核销后删除这些往来记录
 */
public class NoVchEntryCheckAndRepairUnit extends AbstractDataCheckAndRepairService {

    @Override
    public DataSet queryCheckDataSet(ReportQueryParam param) {
        FilterInfo filter = param.getFilter();
        return ReciprocalDataRepairUtil.queryNoVchEntryRecordByOrgId(filter.getLong("org"), filter.getLong("booktype"));
    }

    @Override
    public String repairSelected(String checkType, List<Long> selectedIds) {
        List<Long> checkedIds;
        // The recheck runs the query with org and book type both 0 rather than the filter values.
        // Try-with-resources closes the DataSet once its ids are read.
        try (DataSet all = ReciprocalDataRepairUtil.queryNoVchEntryRecordByOrgId(0L, 0L)) {
            checkedIds = ids(all);
        }
        // The delete covers every selected id by id on gl_acccurrent; the selected ids are also
        // passed as the fourth list to repair.
        return repair(checkType, selectedIds, checkedIds, selectedIds,
                () -> DeleteServiceHelper.delete("gl_acccurrent", new QFilter[]{new QFilter("id", QCP.in, selectedIds)}));
    }
}
