/*
 * Runs two consistency checks on general ledger cash-flow data and reports failures through
 * FIDataCheckUtil. execute returns false at once when the check run has been stopped. Otherwise it
 * runs checkAssist, and runs checkCashFlowItemAcc only if checkAssist passes, because &&
 * short-circuits. A failing check saves a result under the key cashflowAssistCheck and returns
 * false. A passing check saves nothing.
 */
package kd.fi.gl.checktools;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.ext.fi.ai.FIDataCheckTask;
import kd.bos.ext.fi.util.FIDataCheckUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.util.xdb.FIXDBShardingHelper;

/**
 * 凭证分录现金流量核算维度与科目对比
 */
public class CheckVchCashFlowAssistTask implements FIDataCheckTask {
    @Override
    public boolean execute() {
        if(FIDataCheckUtil.isStop()){
            return false;
        }
        if (checkAssist() && checkCashFlowItemAcc()) {
            return true;
        }
        return false;
    }

    /**
     * 凭证现金流量分录是否带核算维度，和科目的设置是否一致
     */
    protected boolean checkAssist() {
        // When the voucher table is sharded, the join query below is skipped and this check counts
        // as passed.
        if (FIXDBShardingHelper.isDatabaseSharded("t_gl_voucher")) {
            return true;
        }
        // Collects the ids of cash-flow items whose isassist flag is 0; these ids further restrict
        // the SQL below through an IN clause.
        List<Object> noAssistCashflowItem = QueryServiceHelper.queryPrimaryKeys(getClass().getName(),
        		"gl_cashflowitem", new QFilter[] { new QFilter("isassist", "=", "0") }, null, -1);

        SqlBuilder sqlBuilder = new SqlBuilder();
		// Selects voucher entries whose main cash-flow item has fisassist '0' but whose assist
		// group id is nonzero.
		sqlBuilder.append("select distinct a.fentryid, a.forgid  from t_gl_voucherentry a inner join t_gl_cashflowitem b "
        		+ "on a.fmaincfitemid = b.fid where b.fisassist = '0' and a.fmaincfassgrpid <> 0 ", new Object[0]);
        sqlBuilder.appendIn("and a.fmaincfitemid ", noAssistCashflowItem.toArray());
        try (DataSet dataSet = DB.queryDataSet(getClass().getName(), DBRoute.of("fi"), sqlBuilder)) {
            // Only emptiness matters; the offending entry ids are not put into the saved result.
            if (!dataSet.isEmpty()) {
                FIDataCheckUtil.saveResult("cashflowAssistCheck", "gl", false, ResManager.loadKDString("数据问题：主表项目无核算维度，但凭证现金流量带核算维度。"
                        , "CheckVchCashFlowAssistTask_0", "fi-gl-formplugin", new Object[0]), "kd.fi.gl.task.CheckVchCashFlowAssistTask");
                return false;
            }
        }
        return true;
    }

    protected boolean checkCashFlowItemAcc() {
        // The left join with b.fid is null returns the preset cash-flow mapping entries whose
        // account id matches no row in t_bd_account.
        try (DataSet accDataSet = DB.queryDataSet(getClass().getName(), DBRoute.of("gl"),
                "select a.fid from t_gl_presetcfentry a left join t_bd_account b on a.faccountid = b.fid where b.fid is null")) {
            if (!accDataSet.isEmpty()) {
                FIDataCheckUtil.saveResult("cashflowAssistCheck", "gl", false, ResManager.loadKDString("数据问题：现金流量映射关系中科目不存在。"
                        , "CheckVchCashFlowAssistTask_2", "fi-gl-formplugin", new Object[0]), "kd.fi.gl.task.CheckVchCashFlowAssistTask");
                return false;
            }
        }
        return true;
    }
}
