/*
 * Base for the check-and-repair units. Subclasses supply the check SQL; the helpers here run it
 * against t_gl_acccurrent with an optional org and book-type limit. Repairs go through repair: it
 * rejects an empty or stale selection, then in a new transaction optionally reverses write-offs,
 * runs the subclass's action and always logs the outcome. repairByCondition feeds every id found
 * by the check into the subclass's repairSelected.
 */
package kd.fi.gl.reciprocal.datarepair.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.fi.gl.reciprocal.datarepair.util.ReciprocalDataRepairUtil;

/**
 * 往来数据检查修复单元的公共部分：按条件修复即修复检查查到的全部记录，结果列为往来记录的列；
 * 供各单元使用的往来记录查询与修复框架（新事务内先反核销再修复，无论成败都记修复日志）
 */
public abstract class AbstractDataCheckAndRepairService implements IDataCheckAndRepairService {

    @Override
    public String repairByCondition(ReportQueryParam param) {
        // The check dataset is closed once its ids are copied out, and the check type is read from
        // the report filter's checktype value.
        try (DataSet dataSet = queryCheckDataSet(param)) {
            return repairSelected((String) param.getFilter().getValue("checktype"), ids(dataSet));
        }
    }

    @Override
    public List<AbstractReportColumn> getColums(List<AbstractReportColumn> columns) {
        return ReciprocalDataRepairUtil.getAccurrentColums(columns);
    }

    /**
     * 查询往来记录（别名 acct，列为 DBACCURRENTFIELD），过滤条件选了组织时限定组织与账簿类型
     *
     * @param param        报表查询参数（org、booktype）
     * @param joinAndWhere from t_gl_acccurrent acct 之后的关联与 where 条件
     */
    protected DataSet queryAcccurrent(ReportQueryParam param, String joinAndWhere) {
        // The joinAndWhere text is placed right after the table alias, so it must already contain
        // a where clause for later " and" conditions to fit.
        return queryAcccurrent(param, new SqlBuilder().append(joinAndWhere));
    }

    /**
     * 查询所选往来记录中仍满足检查条件的（别名 acct）
     */
    protected DataSet queryAcccurrent(String joinAndWhere, List<Long> selectedIds) {
        // The param is null, so rechecking selected ids is not limited by org; the selected ids
        // alone bound the query.
        return queryAcccurrent(null, new SqlBuilder().append(joinAndWhere).appendIn(" and acct.fid", selectedIds));
    }

    private DataSet queryAcccurrent(ReportQueryParam param, SqlBuilder joinAndWhere) {
        SqlBuilder sql = new SqlBuilder().append("select " + ReciprocalDataRepairUtil.DBACCURRENTFIELD
                + " from t_gl_acccurrent acct ").appendSqlBuilder(joinAndWhere);
        return queryByOrg(param, sql, "acct");
    }

    /**
     * 执行检查查询：有查询参数且选了组织时，限定别名 alias 的组织与账簿类型
     */
    protected DataSet queryByOrg(ReportQueryParam param, SqlBuilder sql, String alias) {
        if (param != null) {
            FilterInfo filter = param.getFilter();
            long orgId = filter.getLong("org");
            if (orgId != 0L) {
                // An org id of 0 means none was chosen and adds no condition. When an org is
                // chosen, the book type is always bound alongside it.
                sql.append(" and " + alias + ".forgid = ? and " + alias + ".fbooktypeid = ?", orgId, filter.getLong("booktype"));
            }
        }
        return DB.queryDataSet(getClass().getSimpleName() + "_query", DBRoute.of("gl"), sql);
    }

    /**
     * 数据集各行的 id
     */
    protected static List<Long> ids(DataSet dataSet) {
        // Rows must expose an id column. NoAcccurrentUnit's rows return voucher entry ids here
        // rather than record ids.
        List<Long> ids = new ArrayList<>(16);
        for (Row row : dataSet) {
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    /**
     * 修复所选往来记录中仍满足检查条件 check（别名 acct）的：undoWriteOffs 时先反核销，再执行 repair
     */
    protected String repairChecked(String checkType, List<Long> selectedIds, String check, boolean undoWriteOffs,
                                   Runnable repair) {
        // An empty or null selection goes straight to repair, which returns the selection prompt
        // without running the null action.
        if (selectedIds == null || selectedIds.isEmpty()) {
            return repair(checkType, selectedIds, selectedIds, selectedIds, null);
        }
        List<Long> checkedIds;
        try (DataSet checked = queryAcccurrent(check, selectedIds)) {
            checkedIds = ids(checked);
        }
        // With undoWriteOffs false an empty list is passed, so nothing is reversed before the
        // repair runs.
        return repair(checkType, selectedIds, checkedIds, undoWriteOffs ? selectedIds : List.of(), repair);
    }

    /**
     * 修复框架：未选择时返回提示；选中的不全是检查出的有误数据时不修复并返回提示；
     * 否则在新事务中反核销 writeOffedIds 后执行修复，记修复日志，成功返回空文本
     *
     * @param checkType     检查类型
     * @param selectedIds   选中的 id
     * @param checkedIds    选中的 id 中复查仍有误的
     * @param writeOffedIds 修复前要反核销的往来记录 id
     * @param repair        修复动作
     */
    protected String repair(String checkType, List<Long> selectedIds, List<Long> checkedIds, List<Long> writeOffedIds,
                            Runnable repair) {
        if (selectedIds == null || selectedIds.isEmpty()) {
            return ResManager.loadKDString("请选择需要修复的行", "ReciprocalDataCheckAndRepairPlugin_7", "fi-gl-common");
        }
        // Example: selected [1, 2, 3] with [1, 3] still failing the check returns the refresh
        // prompt, and nothing is changed.
        if (!checkedIds.containsAll(selectedIds)) {
            return ResManager.loadKDString("选择的数据有误，请刷新后重新选择。", "ReciprocalDataCheckAndRepair_0", "fi-gl-common");
        }
        String logMessage = "";
        String status = "1";
        // requiresNew isolates the repair from the caller's transaction, so a failure rolls back
        // only the reversal and the repair.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                if (!writeOffedIds.isEmpty()) {
                    ReciprocalDataRepairUtil.doUnWriteOffByAcctIds(writeOffedIds);
                }
                repair.run();
            } catch (RuntimeException e) {
                // Rollback is marked before rethrowing, and the exception still reaches the caller
                // after the log is written.
                txHandle.markRollback();
                logMessage = String.valueOf(e.getMessage());
                status = "0";
                throw e;
            }
        } finally {
            // The log is written in finally, after the new transaction has closed, so a
            // rolled-back repair is still logged with status "0" and its message.
            ReciprocalDataRepairUtil.reciDataRepairLog(checkType, new Date(), "", logMessage, status);
        }
        return "";
    }
}
