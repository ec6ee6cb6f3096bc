/*
 * Finds current-account rows in gl_acccurrent that lie before the period in which their account
 * ended initialization, and repairs them by reversing their write-offs and deleting them.
 * queryCheckDataSet builds the result either for one org, book type and account table or for every
 * enabled business-unit account book, merging the per-book results with union. repairByCondition
 * collects the ids from that same query and hands them to repairSelected. repairSelected does its
 * reverse-and-delete inside a new transaction and writes exactly one repair log entry per call,
 * whether it succeeds or fails.
 */
package kd.fi.gl.reciprocal.datarepair.service.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.interfaces.service.IAccountReciVersionService;
import kd.fi.bd.vo.AccCheckAccountInfo;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.interfaces.service.reciprocal.IReciprocalService;
import kd.fi.gl.reciprocal.datarepair.service.AbstractDataCheckAndRepairService;
import kd.fi.gl.reciprocal.datarepair.util.ReciprocalDataRepairUtil;
import kd.fi.gl.reciprocal.vo.AcccuSegParam;

public class BeforeInitPeriodUnit extends AbstractDataCheckAndRepairService {
    @Override
    public String repairSelected(String checkType, List<Long> selectedIds) {
        // An empty selection is answered with a prompt message instead of an exception, so nothing
        // is deleted and no log entry is written.
        if (CollectionUtils.isEmpty(selectedIds)) {
            return ResManager.loadKDString("请选择需要修复的行",
                    "ReciprocalDataCheckAndRepairPlugin_7", "fi-gl-common", new Object[0]);
        }
        if (selectedIds.isEmpty()) {
            return ResManager.loadKDString("选择数据有误，请刷新后重新选择。",
                    "ReciprocalDataCheckAndRepairPlugin_3", "fi-gl-common", new Object[0]);
        }
        // The time is taken before the transaction starts, so the log records when the repair
        // began. tableName stays empty, and status remains "1" (success) unless the catch block
        // changes it.
        Date now = new Date();
        String tableName = "";
        String logMessage = "";
        String status = "1";
        try {
            // requiresNew isolates the repair from any caller transaction, so the reversal of
            // write-offs and the delete commit or roll back together.
            try (TXHandle txHandle = TX.requiresNew()) {
                try {
                    // 1、根据选中的往来数据id，反核销相关的核销记录
                    ReciprocalDataRepairUtil.doUnWriteOffByAcctIds(selectedIds);
                    // 2、删除选中的往来数据
                    QFilter delFilter = new QFilter("id", "in", selectedIds);
                    // The delete comes after the reversal so that no write-off record is left
                    // pointing at a removed row.
                    DeleteServiceHelper.delete("gl_acccurrent", new QFilter[]{delFilter});
                } catch (Exception e) {
                    // 3、修复失败则回滚并记录失败信息
                    txHandle.markRollback();
                    // The message and failure status "0" are set before the rethrow so the finally
                    // block can log the failure. The exception still reaches the caller, so a
                    // failed repair never returns a message string.
                    logMessage = e.getMessage();
                    status = "0";
                    throw e;
                }
            }
        } finally {
            // Running in finally means both success and failure produce exactly one log entry.
            ReciprocalDataRepairUtil.reciDataRepairLog(checkType, now, tableName, logMessage, status);
        }
        // 修复成功则什么都不返回
        return "";
    }

    @Override
    public String repairByCondition(ReportQueryParam param) {
        // The same query as the check report is reused, so "repair all" touches exactly the rows
        // the report would show for these filters.
        DataSet dataSet = queryCheckDataSet(param);
        List<Long> acctIds = new ArrayList<>(8);
        for (Row row : dataSet) {
            acctIds.add(row.getLong("id"));
        }
        dataSet.close();
        // The check type only labels the log entry written by repairSelected.
        String checkType = (String) param.getFilter().getValue("checktype");
        return repairSelected(checkType, acctIds);
    }

    @Override
    public DataSet queryCheckDataSet(ReportQueryParam param) {
        FilterInfo filterInfo = param.getFilter();
        long orgId = filterInfo.getLong("org");
        long bookTypeId = filterInfo.getLong("booktype");
        long accountTableId = filterInfo.getLong("accounttable");
        // A zero id means the filter was left blank. Once an org is chosen, book type and account
        // table become mandatory, because the per-book query filters on all three.
        if (orgId != 0) {
            if (bookTypeId == 0) {
                throw new KDBizException(
                        ResManager.loadKDString("请选择账簿类型。",
                                "ReciprocalDataCheckAndRepairPlugin_4", "fi-gl-common", new Object[0]));
            }
            if (accountTableId == 0) {
                throw new KDBizException(
                        ResManager.loadKDString("请选择科目表",
                                "ReciprocalDataCheckAndRepairPlugin_8", "fi-gl-common", new Object[0]));
            }
        }
        IAccountReciVersionService accountReciVersionService = (IAccountReciVersionService) BDGLServiceFactory
                .getService(IAccountReciVersionService.class);
        IReciprocalService reciprocalService = GLServiceFactory.getService(IReciprocalService.class);
        DataSet resultDt = null;
        if (orgId != 0) {
            resultDt = getResultDt(orgId, bookTypeId, accountTableId, accountReciVersionService,
                    reciprocalService, null);
        } else{
            // With no org chosen, every enabled business-unit account book is checked. Each book's
            // own org, book type and account table are fed to getResultDt.
            QFilter[] filters = new QFilter[] {new QFilter("enable", "=", "1"),
                    new QFilter("isbizunit", "=", true) };
            DataSet accountbookDt = QueryServiceHelper.queryDataSet(this.getClass().getName(), "gl_accountbook",
                    "org.id orgid, bookstype.id type, accounttable", filters, null);
            for (Row row : accountbookDt) {
                Long rowOrgId = row.getLong("orgid");
                Long rowBookTypeId = row.getLong("type");
                Long rowAccountTableId = row.getLong("accounttable");
                // The running result is passed back in, so the rows of every book accumulate into
                // one DataSet through union.
                resultDt = getResultDt(rowOrgId, rowBookTypeId, rowAccountTableId, accountReciVersionService,
                        reciprocalService, resultDt);
            }
            accountbookDt.close();
        }
        // When no book produced rows, a query with empty segment parameters is issued, so the
        // caller receives a DataSet with the same field list rather than null.
        if (resultDt == null) {
            List<AcccuSegParam> acccuQueryParams = new ArrayList<>(9);
            List<QFilter> customerFilters = new ArrayList<>(8);
            resultDt = reciprocalService.queryAcccuDataSet("BeforeInitPeriodUnit_repairB" +
                    " yCondition", acccuQueryParams, customerFilters,
                    " id, org, booktype, period, accounttable, account, assgrp, currency, amountfor, amountbalfor, " +
                            "localcurrency, amount, amountbal, bizdate, expiredate, biznum, description, status," +
                            " voucherid, sourcetype,voucherentry ",
                    null);
        }
        return resultDt;
    }

    /**
     * Returns the given resultDt extended with this book's anomalous rows. If nothing is found,
     * the argument is returned unchanged, which may be null.
     */
    protected DataSet getResultDt(Long orgId, Long bookTypeId, Long accountTableId,
                                  IAccountReciVersionService accountReciVersionService,
                                  IReciprocalService reciprocalService, DataSet resultDt) {
        // 找出本级核算账簿的结束初始化的期间，其期间大于当前表中的最小期间的科目，都是异常数据
        QFilter orgFilter = new QFilter("org", "=", orgId);
        QFilter bookTypeFilter = new QFilter("booktype", "=", bookTypeId);
        QFilter endInitFilter = new QFilter("isendinit", "=", true);
        // Only accounts whose initialization has ended are read, so accounts still initializing
        // are never reported.
        DynamicObjectCollection initAccDyn = QueryServiceHelper.query("gl_reci_init_state",
                "account.masterid accmasterid, account.id accid, account.number accnumber, endinitperiod",
                new QFilter[]{orgFilter, bookTypeFilter, endInitFilter}, "endinitperiod");
        // key 结束初始化期间id，value 本组织本账簿已结束初始化的科目masterid
        Map<Long, Set<Long>> endInitPeriodToAcctMIdMap = new HashMap<>(8);
        // Account master ids are grouped by end-init period so that one query runs per period. For
        // example, if A and B ended at period P1 and C at P2, the map is {P1:{A,B}, P2:{C}} and
        // two queries run.
        for (int i = 0; i < initAccDyn.size(); i++) {
            DynamicObject reciInit = initAccDyn.get(i);
            endInitPeriodToAcctMIdMap
                    .computeIfAbsent(reciInit.getLong("endinitperiod"), k -> new HashSet<>(8))
                    .add(reciInit.getLong("accmasterid"));
        }
        for (Map.Entry<Long, Set<Long>> entry : endInitPeriodToAcctMIdMap.entrySet()) {
            Long endInitPeriodId = entry.getKey();
            Set<Long> acctMIds = entry.getValue();
            // 查询这些已结束初始化科目在结束初始化期间的对账科目信息，组装往来数据查询参数
            Set<AccCheckAccountInfo> accCheckAccountInfos =
                    accountReciVersionService.queryAccheckAccounts(orgId, accountTableId,
                            endInitPeriodId, acctMIds);
            // The reconciliation account info is resolved as of each end-init period, then turned
            // into segment parameters that restrict the query to those accounts.
            List<AcccuSegParam> acccuQueryParams =
                    reciprocalService.getAcccuQueryParams(endInitPeriodId, accCheckAccountInfos);

            Collection<QFilter> customerFilters = new ArrayList<>(8);
            // Org, book type and account table restrict the rows to the book being checked, since
            // the segment parameters alone do not.
            customerFilters.add(new QFilter("org", "=", orgId));
            customerFilters.add(new QFilter("booktype", "=", bookTypeId));
            customerFilters.add(new QFilter("accounttable", "=", accountTableId));
            // 结束初始化期间之前的数据才是异常
            customerFilters.add(new QFilter("period", "<", endInitPeriodId));
            DataSet acccuDt = reciprocalService.queryAcccuDataSet(
                    "BeforeInitPeriodUnit_repairB yCondition", acccuQueryParams, customerFilters,
                    " id, org, booktype, period, accounttable, account, assgrp, currency, amountfor, amountbalfor, " +
                            "localcurrency, amount, amountbal, bizdate, expiredate, biznum, description, status," +
                            " voucherid, sourcetype,voucherentry ",
                    null);
            // Empty results are skipped. The first non-empty result becomes the base, and later
            // ones are unioned onto it.
            if (!acccuDt.isEmpty()) {
                resultDt = resultDt == null ? acccuDt : resultDt.union(acccuDt);
            } else {
                acccuDt.close();
            }
        }
        return resultDt;
    }

    @Override
    public List<AbstractReportColumn> getColums(List<AbstractReportColumn> columns) {
        // The columns come from the shared current-account layout, so this report shows the same
        // fields that the query selects.
        return ReciprocalDataRepairUtil.getAccurrentColums(columns);
    }
}
