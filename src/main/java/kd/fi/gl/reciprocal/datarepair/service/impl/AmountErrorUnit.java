/*
 * Finds reciprocal-account rows whose amounts disagree with the voucher entry they came from, and
 * rewrites them from that entry. queryCheckDataSet joins gl_acccurrent to voucher entries and
 * vouchers in SQL, so it refuses to run once the voucher table is sharded. repairByCondition
 * passes every failing id to repairSelected. repairSelected reads the linked entries, derives
 * signed original and local amounts, reverses any write-off, and resets the amounts, balances and
 * status in one new transaction. The outcome of that transaction is always logged.
 */
package kd.fi.gl.reciprocal.datarepair.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.util.xdb.FIXDBShardingHelper;
import kd.fi.gl.reciprocal.datarepair.service.AbstractDataCheckAndRepairService;
import kd.fi.gl.reciprocal.datarepair.util.ReciprocalDataRepairUtil;

/**
 * 往来账余额与凭证不平
 */
public class AmountErrorUnit extends AbstractDataCheckAndRepairService {
    /** 日志 */
    private static final Log logger = LogFactory.getLog(AmountErrorUnit.class);

    /**
     * Sets each row's amounts and balances to its voucher entry's signed amounts, after reversing
     * write-offs. Returns an empty string on success and the selection prompt when no ids are
     * given.
     */
    @Override
    public String repairSelected(String checkType, List<Long> recordIds) {
        // With no ids the method returns the "select rows to repair" prompt, and nothing is
        // queried or logged.
        if (CollectionUtils.isEmpty(recordIds)) {
            return ResManager.loadKDString("请选择需要修复的行","ReciprocalDataCheckAndRepairPlugin_7",
                    "fi-gl-common", new Object[0]);
        }
        List<QFilter> lstFilters = new ArrayList<>(16);
        lstFilters.add(new QFilter("id", "in", recordIds));
        // voucherentry and voucherid are needed to find the source entries; status picks out the
        // rows whose write-off must be reversed.
        DataSet reciprocalDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),
            "gl_acccurrent", "id as acctid,voucherentry,voucherid,status", lstFilters.toArray(new QFilter[0]), null);
        List<Long> vchEntryIds = new ArrayList<>(16);
        List<Long> voucherIds = new ArrayList<>(16);
        List<Long> writeOffedIds = new ArrayList<>(16);
        for (Row row : reciprocalDataSet) {
            Long voucherentry = row.getLong("voucherentry");
            if (voucherentry != null) {
                vchEntryIds.add(voucherentry);
            }
            Long voucherid = row.getLong("voucherid");
            if (voucherid != null) {
                voucherIds.add(voucherid);
            }
            //已核销的id
            if (!"0".equals(row.getString("status"))) {
                writeOffedIds.add(row.getLong("acctid"));
            }
        }
        reciprocalDataSet.close();
        QFilter vchfilters = new QFilter("entries.id", "in", vchEntryIds);
        QFilter voucherIdfilters = new QFilter("id", "in", voucherIds);
        // Both filters apply at once: an entry must be in the listed entries and belong to one of
        // the listed vouchers.
        DataSet vchEntryDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),
            "gl_voucher", "entries.id entryid,entries.account.dc accountdc,entries.entrydc entrydc,"
                    + "entries.debitori debitori,entries.creditori creditori,entries.debitlocal debitlocal,entries.creditlocal creditlocal", new QFilter[] {vchfilters,voucherIdfilters}, null);
        //分录id对应分录金额,本位币金额
        Map<Long, Tuple<BigDecimal, BigDecimal>> entryAndAmountMap = new HashMap<>(8);
        for (Row row : vchEntryDataSet) {
            Long entryid = row.getLong("entryid");
            //科目方向
            int accountDC = Integer.parseInt(row.getString("accountdc"));
            BigDecimal debit = row.getBigDecimal("debitori");
            BigDecimal credit = row.getBigDecimal("creditori");
            BigDecimal debitlocal = row.getBigDecimal("debitlocal");
            BigDecimal creditlocal = row.getBigDecimal("creditlocal");
            int entryDC = Integer.parseInt(row.getString("entrydc"));
            // Only the side given by the entry direction is taken: debit when entrydc is 1,
            // otherwise credit.
            BigDecimal amount = (entryDC == 1) ? debit : credit;
            BigDecimal amountlocal = (entryDC == 1) ? debitlocal : creditlocal;
            //科目方向 x 凭证分录方向
            amount = amount.multiply(BigDecimal.valueOf(accountDC)).multiply(BigDecimal.valueOf(entryDC));
            amountlocal = amountlocal.multiply(BigDecimal.valueOf(accountDC)).multiply(BigDecimal.valueOf(entryDC));
            //修复数据：往来账金额 = 凭证分录对应金额
            entryAndAmountMap.put(entryid, new Tuple<>(amount, amountlocal));
        }
        vchEntryDataSet.close();
        Date now = new Date();
        String tableName = "";
        String logMessage = "";
        String status = "1";
        // A new transaction, so the write-off reversal and the save commit or roll back together.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                //0,解核销
                ReciprocalDataRepairUtil.doUnWriteOffByAcctIds(writeOffedIds);

                DynamicObject[] accts = BusinessDataServiceHelper.load(recordIds.toArray(), EntityMetadataCache.getDataEntityType("gl_acccurrent"));
                //1,修改往来账余额及核销状态
                for (DynamicObject dynamicObject : accts) {
                    // Looked up by the row's voucher entry id. A row whose entry was not found is
                    // still saved, unchanged apart from the write-off reversal.
                    Tuple<BigDecimal, BigDecimal> amountAndAmountlocalTuple = entryAndAmountMap.get(dynamicObject.getLong("voucherentry"));
                    if (amountAndAmountlocalTuple != null) {
                        dynamicObject.set("amountfor", amountAndAmountlocalTuple.item1);
                        dynamicObject.set("amountbalfor", amountAndAmountlocalTuple.item1);
                        dynamicObject.set("amount", amountAndAmountlocalTuple.item2);
                        dynamicObject.set("amountbal", amountAndAmountlocalTuple.item2);
                        // Reset to open, since the balance now equals the full amount again.
                        dynamicObject.set("status", "0");
                    }
                }
                SaveServiceHelper.update(accts);
            } catch (Exception e) {
                // Rolls back, records the message and failure status for the log, and rethrows.
                txHandle.markRollback();
                logMessage = e.getMessage();
                status = "0";
                throw e;
            }
        } finally {
            // Logs success or failure of the transactional block only.
            ReciprocalDataRepairUtil.reciDataRepairLog(checkType, now, tableName, logMessage, status);
        }
        return "";
    }


    /**
     * Re-runs the check with the report filter and repairs all rows it returns.
     */
    @Override
    public String repairByCondition(ReportQueryParam param) {

        DataSet dataSet = this.queryCheckDataSet(param);
        List<Long> recordIds = new ArrayList<>(8);
        for (Row row : dataSet) {
            recordIds.add(row.getLong("id"));
        }
        dataSet.close();
        String checkType = (String) param.getFilter().getValue("checktype");
        return this.repairSelected(checkType, recordIds);
    }



    /**
     * Checks one org and book type, or every account book when org is 0, against voucher entries
     * in the same org and period.
     */
    @Override
    public DataSet queryCheckDataSet(ReportQueryParam param) {
        // 校验点启用凭证分库后不生效
        if (FIXDBShardingHelper.isDatabaseSharded("t_gl_voucher")) {
            throw new KDBizException(ResManager.loadKDString("启用凭证分库后不支持往来账金额不平检查。","AmountErrorUnit_0",
                    "fi-gl-common", new Object[0]));
        }
        FilterInfo filterInfo = param.getFilter();
        Long orgId = filterInfo.getLong("org");
        Long bookTypeId = filterInfo.getLong("booktype");
        // 选择了组织但是没有选择账簿类型
        if (orgId != 0L && bookTypeId == 0L) {
            throw new KDBizException(ResManager.loadKDString("请选择账簿类型。","ReciprocalDataCheckAndRepairPlugin_4",
                    "fi-gl-common", new Object[0]));
        }
        // 查询数量限制
        int limitSize = 100000;
        FilterInfo filter = param.getFilter();
        // A positive querynumber overrides the default limit of 100000.
        if (filter.containProp("querynumber")) {
            int queryNum = filter.getInt("querynumber");
            if (queryNum > 0) {
                limitSize = queryNum;
            }
        }
        logger.info("queryCheckDataSet_limitsize:{}", limitSize);
        DataSet  resultDt = null;
        if (orgId != 0L) {
            resultDt =  ReciprocalDataRepairUtil.getResult(getSqlBuilderBiFunction(orgId, bookTypeId), orgId, bookTypeId, limitSize, null);
        } else {
            // 查询所有账簿的数据
            DataSet accountbookDt = ReciprocalDataRepairUtil.getAllAccountBooks();
            for (Row row : accountbookDt) {
                Long rowOrgId = row.getLong("orgid");
                Long rowBookTypeId = row.getLong("type");
                // The result so far goes back in as the last argument, and the returned set
                // replaces it.
                resultDt = ReciprocalDataRepairUtil.getResult(getSqlBuilderBiFunction(rowOrgId, rowBookTypeId), rowOrgId, rowBookTypeId, limitSize, resultDt);
            }
            accountbookDt.close();
        }
        return resultDt;
    }

    /**
     * Binds org and book type. getResult supplies period and account ids; org and period filter
     * both the entry and the voucher.
     */
    private static BiFunction<Long,List< Object>, SqlBuilder> getSqlBuilderBiFunction(Long orgId, Long bookTypeId) {
        return (period,accountIds) -> {
            SqlBuilder sql = new SqlBuilder();
            sql.append("select  acct.fid id, acct.forgid org, acct.fbooktypeid booktype, acct.fperiodid period, acct.facctableid accounttable, acct.faccountid account, acct.fassgrpid assgrp, acct.fcurrencyid currency,"
                    + "acct.famountfor amountfor, acct.famountbalfor amountbalfor, acct.flocalcurrencyid localcurrency, acct.famount amount, acct.famountbal amountbal, acct.fbizdate bizdate, acct.fexpiredate expiredate, "
                    + "acct.fbiznum biznum, acct.fdescription description, acct.fstatus status, acct.fvchentryid voucherentry, acct.fsourcetype sourcetype, acct.fvoucherid voucherid");
            // Matched on both entry id and voucher id, so a row pointing at an entry of another
            // voucher is not checked.
            sql.append("  from t_gl_acccurrent acct join t_gl_voucherentry ve on acct.fvchentryid = ve.fentryid and acct.fvoucherid = ve.fid");
            sql.append(" join t_gl_voucher vc on ve.fid = vc.fid ");
            sql.append(" where vc.fbooktypeid = ? and ve.forgid =? and ve.fperiodid = ? and vc.forgid = ? and vc.fperiodid = ? ",
                    new Object[] { bookTypeId, orgId, period, orgId, period });
            sql.appendIn("and ve.faccountid ", accountIds);
            // Absolute values are compared, so a sign difference alone is not reported. Example:
            // amountfor -50 against credit 50, debit 0 passes.
            sql.append("and ((abs(acct.famountfor) != abs(ve.foriginalcredit) + abs(ve.foriginaldebit)) or (abs(acct.famount) != abs(ve.flocalcredit) + abs(ve.flocaldebit)))");
            return sql;
        };
    }

    /**
     * Uses the standard gl_acccurrent report columns.
     */
    @Override
    public List<AbstractReportColumn> getColums( List<AbstractReportColumn> columns) {
        return ReciprocalDataRepairUtil.getAccurrentColums(columns);
    }

}
