/*
 * Finds reciprocal-account rows in gl_acccurrent whose write-off status does not match their
 * balances, and resets them to an open state. queryCheckDataSet builds a four-part SQL check for
 * each org and book type, and ReciprocalDataRepairUtil.getResult runs it. repairByCondition feeds
 * every id that check returns into repairSelected, which users can also call with hand-picked ids.
 * A repair first reverses any write-off on the rows, then sets both balances back to the full
 * amounts with status "0". All of this runs in one new transaction, and the outcome is always
 * written to the repair log.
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
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.gl.reciprocal.datarepair.service.AbstractDataCheckAndRepairService;
import kd.fi.gl.reciprocal.datarepair.util.ReciprocalDataRepairUtil;

/**
 * 往来账余额核销状态错误的修复
 */
public class AcctStatusErrorUnit extends AbstractDataCheckAndRepairService {
    /** 日志 */
    private static final Log logger = LogFactory.getLog(AcctStatusErrorUnit.class);

    /**
     * Reads each row's current amounts, reverses write-offs on rows not in status "0", then copies
     * amountfor into amountbalfor and amount into amountbal. Returns an empty string on success, a
     * localized prompt when no ids are given, and rethrows any failure from the transactional
     * block.
     */
    @Override
    public String repairSelected(String checkType, List<Long> recordIds) {
        // With no ids there is nothing to query or log, so the method returns the "select rows to
        // repair" prompt instead of an empty string.
        if (CollectionUtils.isEmpty(recordIds)) {
            return ResManager.loadKDString("请选择需要修复的行","ReciprocalDataCheckAndRepairPlugin_7",
                    "fi-gl-common", new Object[0]);
        }
        List<QFilter> lstFilters = new ArrayList<>(16);
        lstFilters.add(new QFilter("id", "in", recordIds));
        // Amounts are read here, before the write-off is reversed, and these values become the new
        // balances.
        DataSet reciprocalDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),
            "gl_acccurrent", "id as acctid,voucherentry,status, amountfor,amount",
            lstFilters.toArray(new QFilter[0]), null);
        List<Long> vchEntryIds = new ArrayList<>(16);
        List<Long> writeOffedIds = new ArrayList<>(16);
        // 往来账id对应原币金额,本位币金额
        Map<Long, Tuple<BigDecimal, BigDecimal>> acctAndAmountMap = new HashMap<>(8);
        for (Row row : reciprocalDataSet) {
            Long voucherentry = row.getLong("voucherentry");
            Long acctid = row.getLong("acctid");
            BigDecimal amountfor = row.getBigDecimal("amountfor");
            BigDecimal amount = row.getBigDecimal("amount");
            // Keyed by account row id. Example: amountfor 100, amountbalfor 40 in status "0"
            // becomes amountfor 100, amountbalfor 100, status "0".
            acctAndAmountMap.put(acctid, new Tuple<>(amountfor, amount));
            if (voucherentry != null) {
                vchEntryIds.add(voucherentry);
            }
            //已核销的id
            if (!"0".equals(row.getString("status"))) {
                // Any status other than "0", so both "1" and "2", counts as written off and must
                // be reversed before the balances are reset.
                writeOffedIds.add(row.getLong("acctid"));
            }
        }
        reciprocalDataSet.close();

        Date now = new Date();
        String tableName = "";
        String logMessage = "";
        String status = "1";
        // A new transaction keeps this rollback separate from any caller's transaction: the
        // write-off reversal and the save commit or roll back together.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                //0,解核销
                ReciprocalDataRepairUtil.doUnWriteOffByAcctIds(writeOffedIds);

                // Loads every requested id, including any the first query did not return; those
                // rows are saved as loaded.
                DynamicObject[] accts = BusinessDataServiceHelper.load(recordIds.toArray(), EntityMetadataCache.getDataEntityType("gl_acccurrent"));
                //1,修改往来账余额及核销状态
                for (DynamicObject dynamicObject : accts) {
                    Tuple<BigDecimal, BigDecimal> amountAndAmountlocalTuple = acctAndAmountMap.get(dynamicObject.getLong("id"));
                    // Only rows present in the amount map are changed.
                    if (amountAndAmountlocalTuple != null) {
                        dynamicObject.set("amountfor", amountAndAmountlocalTuple.item1);
                        dynamicObject.set("amountbalfor", amountAndAmountlocalTuple.item1);
                        dynamicObject.set("amount", amountAndAmountlocalTuple.item2);
                        dynamicObject.set("amountbal", amountAndAmountlocalTuple.item2);
                        dynamicObject.set("status", "0");
                    }
                }
                // Saves all loaded rows in one call, inside the same transaction as the write-off
                // reversal.
                SaveServiceHelper.update(accts);
            } catch (Exception e) {
                // Marks the transaction for rollback and records the failure for the log. The
                // exception is rethrown, so the caller never receives a result string.
                txHandle.markRollback();
                logMessage = e.getMessage();
                status = "0";
                throw e;
            }
        } finally {
            // Logs success ("1") or failure ("0") in every case, but only for the transactional
            // block. A failure in the queries above it is not logged here.
            ReciprocalDataRepairUtil.reciDataRepairLog(checkType, now, tableName, logMessage, status);
        }
        return "";
    }

    /**
     * Re-runs the check with the report filter and repairs every row it finds. An empty check
     * result makes repairSelected return the selection prompt.
     */
    @Override
    public String repairByCondition(ReportQueryParam param) {
        DataSet dataSet = this.queryCheckDataSet(param);
        List<Long> recordIds = new ArrayList<>(8);
        for (Row row : dataSet) {
            recordIds.add(row.getLong("id"));
        }
        dataSet.close();
        // The check type is read from the filter only so that it can be written to the repair log.
        String checkType = (String) param.getFilter().getValue("checktype");
        return this.repairSelected(checkType, recordIds);
    }

    /**
     * Returns the rows that fail the status check for one org and book type, or for every account
     * book when org is 0.
     */
    @Override
    public DataSet queryCheckDataSet(ReportQueryParam param) {
        FilterInfo filterInfo = param.getFilter();
        Long orgId = filterInfo.getLong("org");
        Long bookTypeId = filterInfo.getLong("booktype");
        // 查询数量限制
        int limitSize = 100000;
        FilterInfo filter = param.getFilter();
        // A positive querynumber replaces the default limit of 100000; zero or a negative value
        // keeps the default.
        if (filter.containProp("querynumber")) {
            int queryNum = filter.getInt("querynumber");
            if (queryNum > 0) {
                limitSize = queryNum;
            }
        }
        logger.info("queryCheckDataSet_limitsize:{}", limitSize);

        DataSet  resultDt = null;
        // An org of 0 means no org was chosen, so every account book is checked.
        if (orgId != 0L) {
            resultDt =  ReciprocalDataRepairUtil.getResult(getSqlBuilderBiFunction(orgId, bookTypeId), orgId, bookTypeId, limitSize, null);
        } else {
            // 查询所有账簿的数据
            DataSet accountbookDt = ReciprocalDataRepairUtil.getAllAccountBooks();
            for (Row row : accountbookDt) {
                Long rowOrgId = row.getLong("orgid");
                Long rowBookTypeId = row.getLong("type");
                // The result so far is passed back in as the last argument, and the returned set
                // replaces it for the next book.
                resultDt = ReciprocalDataRepairUtil.getResult(getSqlBuilderBiFunction(rowOrgId, rowBookTypeId), rowOrgId, rowBookTypeId, limitSize, resultDt);
            }
            accountbookDt.close();
        }
        return resultDt;
    }

    /**
     * Binds org and book type now. period and accountIds are supplied later by getResult. Every
     * value goes in as a bound parameter or through appendIn.
     */
    private static BiFunction<Long,List< Object>, SqlBuilder> getSqlBuilderBiFunction(Long orgId, Long bookTypeId) {
        return (period,accountIds) -> {
            SqlBuilder sql = new SqlBuilder();
            sql.append("select  acct.fid id, acct.forgid org, acct.fbooktypeid booktype, acct.fperiodid period, acct.facctableid accounttable, acct.faccountid account, acct.fassgrpid assgrp, acct.fcurrencyid currency,"
                    + "acct.famountfor amountfor, acct.famountbalfor amountbalfor, acct.flocalcurrencyid localcurrency, acct.famount amount, acct.famountbal amountbal, acct.fbizdate bizdate, acct.fexpiredate expiredate, "
                    + "acct.fbiznum biznum, acct.fdescription description, acct.fstatus status, acct.fvchentryid voucherentry, acct.fsourcetype sourcetype, acct.fvoucherid voucherid");
            // First case: an open row (status "0") whose original-currency balance differs from
            // its amount.
            sql.append(" from t_gl_acccurrent acct where acct.fstatus = '0' and acct.famountfor != acct.famountbalfor ");
            sql.append(" and acct.forgid = ?", new Object[] { orgId });
            sql.append(" and acct.fbooktypeid = ?", new Object[] { bookTypeId });
            sql.appendIn(" and acct.faccountid", accountIds);
            sql.append(" and acct.fperiodid = ?", new Object[] { period });
            // UNION drops duplicates, so a row that fails both the original and local amount
            // checks appears only once.
            sql.append("union");
            sql.append("select  acct.fid id, acct.forgid org, acct.fbooktypeid booktype, acct.fperiodid period, acct.facctableid accounttable, acct.faccountid account, acct.fassgrpid assgrp, acct.fcurrencyid currency,"
                    + "acct.famountfor amountfor, acct.famountbalfor amountbalfor, acct.flocalcurrencyid localcurrency, acct.famount amount, acct.famountbal amountbal, acct.fbizdate bizdate, acct.fexpiredate expiredate, "
                    + "acct.fbiznum biznum, acct.fdescription description, acct.fstatus status, acct.fvchentryid voucherentry, acct.fsourcetype sourcetype, acct.fvoucherid voucherid");
            // Second case: an open row whose local-currency balance differs from its amount.
            sql.append(" from t_gl_acccurrent acct where acct.fstatus = '0' and acct.famount != acct.famountbal ");
            sql.append(" and acct.forgid = ?", new Object[] { orgId });
            sql.append(" and acct.fbooktypeid = ?", new Object[] { bookTypeId });
            sql.appendIn(" and acct.faccountid", accountIds);
            sql.append(" and acct.fperiodid = ?", new Object[] { period });
            sql.append("union");
            sql.append("select  acct.fid id, acct.forgid org, acct.fbooktypeid booktype, acct.fperiodid period, acct.facctableid accounttable, acct.faccountid account, acct.fassgrpid assgrp, acct.fcurrencyid currency,"
                    + "acct.famountfor amountfor, acct.famountbalfor amountbalfor, acct.flocalcurrencyid localcurrency, acct.famount amount, acct.famountbal amountbal, acct.fbizdate bizdate, acct.fexpiredate expiredate, "
                    + "acct.fbiznum biznum, acct.fdescription description, acct.fstatus status, acct.fvchentryid voucherentry, acct.fsourcetype sourcetype, acct.fvoucherid voucherid");
            // Third case: status "1" while both balances still equal the full amounts, meaning
            // nothing is actually written off.
            sql.append(" from t_gl_acccurrent acct where  acct.fstatus = '1' and acct.famountfor = acct.famountbalfor and acct.famount = acct.famountbal ");
            sql.append(" and acct.forgid = ?", new Object[] { orgId });
            sql.append(" and acct.fbooktypeid = ?", new Object[] { bookTypeId });
            sql.appendIn(" and acct.faccountid", accountIds);
            sql.append(" and acct.fperiodid = ?", new Object[] { period });
            sql.append("union");
            sql.append("select  acct.fid id, acct.forgid org, acct.fbooktypeid booktype, acct.fperiodid period, acct.facctableid accounttable, acct.faccountid account, acct.fassgrpid assgrp, acct.fcurrencyid currency,"
                    + "acct.famountfor amountfor, acct.famountbalfor amountbalfor, acct.flocalcurrencyid localcurrency, acct.famount amount, acct.famountbal amountbal, acct.fbizdate bizdate, acct.fexpiredate expiredate, "
                    + "acct.fbiznum biznum, acct.fdescription description, acct.fstatus status, acct.fvchentryid voucherentry, acct.fsourcetype sourcetype, acct.fvoucherid voucherid");
            // Fourth case: status "2" while both balances are still non-zero. A row with only one
            // non-zero balance is not matched.
            sql.append(" from t_gl_acccurrent acct where acct.fstatus = '2' and acct.famountbalfor != 0 and acct.famountbal != 0");
            sql.append(" and acct.forgid = ?", new Object[] { orgId });
            sql.append(" and acct.fbooktypeid = ?", new Object[] { bookTypeId });
            sql.appendIn(" and acct.faccountid", accountIds);
            sql.append(" and acct.fperiodid = ?", new Object[] { period });
            return sql;
        };
    }


    /**
     * Report columns are the standard gl_acccurrent columns built by the shared util.
     */
    @Override
    public List<AbstractReportColumn> getColums( List<AbstractReportColumn> columns) {
        return ReciprocalDataRepairUtil.getAccurrentColums(columns);
    }

}
