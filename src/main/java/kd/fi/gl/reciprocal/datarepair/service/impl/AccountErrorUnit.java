/*
 * Finds gl_acccurrent master rows whose account differs from the master id of the account on their
 * voucher entry, and repairs them by setting that master id. getAccountErrorByCondition runs the
 * check query for both the report view and condition-based repair. repairByCondition passes the
 * found ids to repairSelected, which rechecks the selection, reverses existing write-offs, updates
 * the account and logs the outcome. Both the check and the repair path refuse to run when the
 * voucher table is sharded.
 */
package kd.fi.gl.reciprocal.datarepair.service.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.util.xdb.FIXDBShardingHelper;
import kd.fi.gl.reciprocal.datarepair.service.AbstractDataCheckAndRepairService;
import kd.fi.gl.reciprocal.datarepair.util.ReciprocalDataRepairUtil;

/**
 * 科目映射错误修复
 */
public class AccountErrorUnit extends AbstractDataCheckAndRepairService {


    @Override
    public String repairSelected(String checkType, List<Long> selectedIds) {

        //分库不支持
        if (FIXDBShardingHelper.isDatabaseSharded("t_gl_voucher")) {
            throw new KDBizException(ResManager.loadKDString("启用凭证分库后不支持往来账科目错误修复。", "AccountErrorUnit_0", "fi-gl-common", new Object[0]));
        }

        // An empty selection returns a prompt message instead of throwing.
        if (CollectionUtils.isEmpty(selectedIds)) {
            return ResManager.loadKDString("请选择需要修复的行", "ReciprocalDataCheckAndRepairPlugin_7", "fi-gl-common", new Object[0]);
        }

        //1校验，查询映射错误的往来账和凭证分录
        String idStr = StringUtils.join(selectedIds.toArray(), ",");

        StringBuilder sb = new StringBuilder();
        sb.append("select ").
                append("acct.fid id,ve.fentryid entry,acc.fmasterid masterid,acct.fstatus status");
        sb.append(" from t_gl_acccurrent acct left join t_gl_voucherentry ve on acct.fvchentryid = ve.fentryid left join t_bd_account acc on ve.faccountid = acc.fid");
        sb.append(" where 1=1");
        // A row qualifies only if its account differs from the master id of its entry's account.
        sb.append(" and acct.faccountid != acc.fmasterid");
        sb.append(" and acct.fid = acct.fmasterid");//只用主档的

        sb.append(" and acct.fid in ( ");
        sb.append(idStr);
        sb.append(" )");

        DataSet acctSet = DB.queryDataSet(AccountErrorUnit.class.getSimpleName() + "_repairSelected", DBRoute.of("gl"), sb.toString());


        List<Long> acctIds = new ArrayList<>(16);
        List<Long> writeOffedIds = new ArrayList<>(16);
        Map<Long, Long> vchEntryAndMasterIdMap = new HashMap<>(16);
        for (Row row : acctSet) {
            Long acctId = row.getLong("id");
            acctIds.add(acctId);
            // Any status other than "0" puts the row on the list whose write-off is reversed
            // before the account changes.
            if (!"0".equals(row.getString("status"))) {
                writeOffedIds.add(acctId);
            }
            // Keyed by voucher entry id so each loaded record can find the master account it
            // should take.
            vchEntryAndMasterIdMap.put(row.getLong("entry"), row.getLong("masterid"));
        }
        acctSet.close();

        //选择的数据有不符合条件的不修复
        if (selectedIds.size() != acctIds.size()) {
            // Example: three ids are selected but only two still meet the error condition, so the
            // counts differ and nothing is repaired.
            return ResManager.loadKDString("选择的数据有误，请刷新后重新选择。", "ReciprocalDataCheckAndRepair_0", "fi-gl-common", new Object[0]);
        }


        Date now = new Date();
        String tableName = "";
        String logMessage = "";
        // Stays "1" on success; the catch below sets "0" so the finally block logs a failure.
        String status = "1";

        try {
            // Reversal and account update run in one new transaction, so a failure rolls back
            // both.
            try (TXHandle txHandle = TX.requiresNew()) {
                try {
                    //核销过的,核销数据还原
                    ReciprocalDataRepairUtil.doUnWriteOffByAcctIds(writeOffedIds);

                    //更新科目
                    DynamicObject[] accts = BusinessDataServiceHelper.load(acctIds.toArray(), EntityMetadataCache.getDataEntityType("gl_acccurrent"));
                    for (DynamicObject dynamicObject : accts) {
                        // A record whose entry has no mapped master id keeps its current account.
                        Long account = vchEntryAndMasterIdMap.get(dynamicObject.getLong("voucherentry"));
                        if (null != account) {
                            dynamicObject.set("account", account);
                        }
                    }
                    SaveServiceHelper.update(accts);

                } catch (Exception e) {
                    // Marks the rollback, keeps the message for the log and rethrows, so the
                    // caller still gets the error after logging.
                    txHandle.markRollback();
                    logMessage = e.getMessage();
                    status = "0";
                    throw e;
                }
            }
        } finally {
            //记录日志
            ReciprocalDataRepairUtil.reciDataRepairLog(checkType, now, tableName, logMessage, status);
        }

        // An empty string means success; the other paths return a message or throw.
        return "";
    }

    @Override
    public String repairByCondition(ReportQueryParam param) {
        // Repairs everything the check query returns. If it finds nothing, repairSelected returns
        // its empty-selection message.
        DataSet accountErrorDt = getAccountErrorByCondition(param);

        List<Long> accountErrorIds = new ArrayList<>(16);
        for (Row row : accountErrorDt) {
            accountErrorIds.add(row.getLong("id"));
        }
        accountErrorDt.close();
        String checkType = (String) param.getFilter().getValue("checktype");
        return repairSelected(checkType, accountErrorIds);
    }

    @Override
    public DataSet queryCheckDataSet(ReportQueryParam param) {
        return getAccountErrorByCondition(param);
    }

    private DataSet getAccountErrorByCondition(ReportQueryParam param) {

        //分库不支持
        if (FIXDBShardingHelper.isDatabaseSharded("t_gl_voucher")) {
            throw new KDBizException(ResManager.loadKDString("启用凭证分库后不支持往来账科目错误检查。", "AccountErrorUnit_1", "fi-gl-common", new Object[0]));
        }

        FilterInfo filterInfo = param.getFilter();
        Long orgId = filterInfo.getLong("org");
        Long bookTypeId = filterInfo.getLong("booktype");
        Long accountTableId = filterInfo.getLong("accounttable");
        // With an org chosen, book type and account table are required; without an org the query
        // covers all orgs.
        if (orgId != null && orgId != 0L) {
            if (bookTypeId == null || bookTypeId == 0L) {
                throw new KDBizException(ResManager.loadKDString("请选择账簿类型。", "ReciprocalDataCheckAndRepairPlugin_4", "fi-gl-common", new Object[0]));
            }
            if (accountTableId == null || accountTableId == 0L) {
                throw new KDBizException(ResManager.loadKDString("请选择科目表", "ReciprocalDataCheckAndRepairPlugin_8", "fi-gl-common", new Object[0]));
            }
        }

        //1校验，查询映射错误的往来账和凭证分录
        StringBuilder sb = new StringBuilder();
        sb.append("select ").
                append(" acct.fid id, acct.forgid org, acct.fbooktypeid booktype, acct.fperiodid period, acct.facctableid accounttable")
                .append(", acct.faccountid account, acct.fassgrpid assgrp, acct.fcurrencyid currency,acct.famountfor amountfor")
                .append(", acct.famountbalfor amountbalfor, acct.flocalcurrencyid localcurrency, acct.famount amount, acct.famountbal amountbal")
                .append(", acct.fbizdate bizdate, acct.fexpiredate expiredate, acct.fbiznum biznum, acct.fdescription description")
                .append(", acct.fstatus status, acct.fvchentryid voucherentry, acct.fsourcetype sourcetype, acct.fvoucherid voucherid ");
        // Entries are joined on both voucher id and entry id here.
        sb.append("from t_gl_acccurrent acct left join t_gl_voucherentry ve on acct.fvoucherid = ve.fid and acct.fvchentryid = ve.fentryid left join t_bd_account acc on ve.faccountid = acc.fid where 1=1");

        //组织维度
        if (orgId != null && orgId != 0L) {
            sb.append(" and acct.forgid = ").append(orgId);
            sb.append(" and acct.fbooktypeid = ").append(bookTypeId);
            sb.append(" and acct.facctableid = ").append(accountTableId);
        }

        // Same error condition as the recheck in repairSelected, so the listed rows pass that
        // recheck unless the data changes in between.
        sb.append(" and acct.faccountid != acc.fmasterid");
        sb.append(" and acct.fid = acct.fmasterid");//只用主档的

        return DB.queryDataSet("ErrorAccountUnit_queryCheckDataSet", DBRoute.of("gl"), sb.toString());
    }

    @Override
    public List<AbstractReportColumn> getColums(List<AbstractReportColumn> columns) {
        // Columns come from the shared helper for gl_acccurrent reports.
        return ReciprocalDataRepairUtil.getAccurrentColums(columns);
    }

}
