/*
 * Posts cash flow log rows into the cash flow balance table. Outside recalculation it also posts
 * them into a per-account summary table, which has one detail row per voucher entry. Unprocessed
 * log rows arrive sorted by period and key, and updateBalance(long, long, DataSet, ...) groups
 * them into batches, cutting at each period change or after 200 keys. Each batch is summed once by
 * balance key and once by account key, and the sums become insert or update parameters against the
 * rows already stored. Later balances in the same year get their year totals shifted. storeDB then
 * writes everything, together with setCalculateStatus for the batch's log ids, in one new
 * transaction. getBillDataSet builds the same kind of rows directly from vouchers, with a separate
 * path for period-sharded voucher tables.
 */
package kd.fi.gl.balcal;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.extplugin.PluginProxy;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.xdb.hint.HintCondition;
import kd.bos.xdb.hint.ShardingHintContext;
import kd.bos.xdb.sharding.sql.FilterType;
import kd.fi.bd.service.voucher.TempVoucherCFService;
import kd.fi.bd.service.voucher.TempVoucherService;
import kd.fi.bd.util.BatchProcessUtil;
import kd.fi.bd.util.PeriodUtil;
import kd.fi.bd.util.xdb.FIXDBShardingHelper;
import kd.fi.gl.balcal.log.DataChangeLog;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.interfaces.service.cf.ICashFlowOriginalCurrencyService;
import kd.fi.gl.util.DataSetHelper;
import kd.fi.gl.util.DateUtils;
import kd.fi.gl.util.GLUtil;
import kd.sdk.fi.gl.extpoint.bal.BalKey;
import kd.sdk.fi.gl.extpoint.bal.CashflowItemKey;
import kd.sdk.fi.gl.extpoint.bal.ISuppAssgrpExt;

import org.apache.commons.lang3.StringUtils;

public class CashflowCalculator extends AbstractCalculator<CashflowData, CashflowLog, CashflowKey> {

    /**
     * Selects unprocessed log rows (fcalculated '0') for one org and book type. The %1$s slot
     * takes the assist column text, which ends in a comma so it can sit directly before
     * faccountid. Sorting by period first is what lets updateBalance cut batches on a period
     * change.
     */
    private static final String LOG_SQL =
            "SELECT fid,fperiodid,fvoucherid,fvchentryid,fcfitemid fcfitemid,fassgrpid,fcurrencyid,foricurrencyid,famount,famountfor,%1$sfaccountid,ftype,fdc, fcount,fbookeddate FROM t_gl_cashflow_log where forgid=? and fbooktypeid=? and fcalculated = '0' ORDER BY fperiodid,fcfitemid,fcurrencyid,%1$s fassgrpid,faccountid,ftype,fdc";

    /**
     * Non-recalculation update: every amount column is incremented, so getUpdateBalAmtParam must
     * supply deltas. Parameter order is amount, amountfor, year amount, year amountfor, count,
     * modify time, id.
     */
    private static final String UPD_BAL_AMT_SQL =
            "UPDATE t_gl_cashflow"
                    + " set famount = famount + ?, famountfor = famountfor + ?, fyearamount = fyearamount + ?, fyearamountfor = fyearamountfor + ?, fcount=fcount+?,fmodifytime=? where fid = ?";

    private static final String UPD_SUM_BAL_AMT_SQL = "UPDATE t_gl_cashflowsum"
            + " set famount = famount + ? where fid = ?";

    /**
     * Recalculation update with the same parameter order as UPD_BAL_AMT_SQL. Here the values
     * overwrite the columns, so with reCal true getUpdateBalAmtParam must supply absolute totals.
     */
    private static final String RE_UPD_BAL_AMT_SQL =
            "UPDATE t_gl_cashflow"
                    + " set famount = ?, famountfor = ?, fyearamount = ?, fyearamountfor = ?, fcount=?,fmodifytime=? where fid = ?";

    /**
     * Has fifteen fixed placeholders. %1$s inserts the assist column names and %2$s the matching
     * extra placeholders from getDynparam(comassist.size()), so both must come from the same
     * assist list.
     */
    private static final String INSERT_BAL_SQL =
            "INSERT INTO t_gl_cashflow"
                    + "(fid,forgid,fbooktypeid,fperiodid,fendperiodid,fcfitemid,fcurrencyid,foricurrencyid,fassgrpid,%1$s famount,famountfor,fyearamount,fyearamountfor,fcount,fmodifytime) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,? %2$s)";

    /**
     * One summary row per account, cash flow item, main assist group, type and dc. Its parameter
     * order matches the arrays built in buildDetailParams.
     */
    private static final String INSERT_SUM_BAL_SQL =
            "INSERT INTO t_gl_cashflowsum(fid,forgid,fbooktypeid,fperiodid,faccountid,fcfitemid,fmaincfassgrpid,ftype,fdc,famount) VALUES (?,?,?,?,?,?,?,?,?,?)";

    /**
     * One row per voucher entry behind a summary row. fid is the summary row id and fentryid is
     * the row's own key.
     */
    private static final String INSERT_SUM_ENTRY_BAL_SQL =
            "INSERT INTO t_gl_cashflowsumentry(fid,fseq,fvoucherid,fvchentryid,fbookeddate,feamount,fentryid) values (?,?,?,?,?,?,?)";

    /**
     * Completed in storeDetailBal by SqlBuilder.appendIn with a batch of voucher entry ids, then
     * narrowed to one summary fid.
     */
    private static final String DEL_SUM_ENTRY_BAL_SQL = "DELETE FROM t_gl_cashflowsumentry WHERE fvchentryid ";

    private static final String UPD_CURR_Y_BAL_SQL =
            "UPDATE t_gl_cashflow"
                    + " SET fyearamount = fyearamount+?,fyearamountfor = fyearamountfor+?,fmodifytime=? WHERE FID = ?";

    /**
     * Deletes the listed summary rows that no longer have any entry rows. It runs after new
     * entries are inserted, so a row that lost and gained entries in the same batch is kept.
     */
    private static final String DEL_SUM_BAL_SQL =
            "DELETE FROM t_gl_cashflowsum s WHERE NOT EXISTS (SELECT 1 FROM t_gl_cashflowsumentry e WHERE s.FID = e.FID) and FID ";

    /**
     * Column order used by getSumlogSqlBuilder. Its positional buckets are filled from
     * CashflowSumLogKey.getKeyValue, so that method's value order has to follow this array.
     */
    private static final String[] SUM_LOG_KEY = {"faccountid", "fcfitemid", "fmaincfassgrpid", "ftype", "fdc"};

    /**
     * Shared FROM clause for the non-sharded bill queries. The account book join supplies the base
     * currency used as fcurrencyid.
     */
    String fromVoucher = " FROM t_gl_voucher v INNER JOIN t_gl_voucherentry ve ON v.fid = ve.fid INNER JOIN t_bd_accountbooks bk ON v.fbookid = bk.fid ";

    /**
     * Returns amount, amountFor, year amount and year amountFor, the first four placeholders of
     * the SQL chosen by getUpdBalSql. Outside recalculation all four are log deltas. In
     * recalculation, when preCashflow is in the same year, the year totals are rebuilt as its year
     * totals plus this period, e.g. 500 + 120 = 620. With no previous balance the year restarts at
     * the log amount, except at startPeriodId, where the row's stored year totals are kept. A
     * previous balance from an earlier year takes the else branch and also restarts the year.
     */
    @Override
    protected List<BigDecimal> getUpdateBalAmtParam(long periodId, CashflowLog logData, CashflowData cashflow,
                                                    CashflowData preCashflow, boolean reCal, long startPeriodId) {
        List<BigDecimal> param = new ArrayList<>();
        param.add(logData.getAmount());
        param.add(logData.getAmountFor());
        if (reCal && (preCashflow == null || periodId / GLUtil.YEAR_PERIOD_L.longValue() == preCashflow.getPeriodId() / GLUtil.YEAR_PERIOD_L.longValue())) {
            if (preCashflow == null) {
                if (periodId != startPeriodId) {
                    param.add(logData.getAmount());
                    param.add(logData.getAmountFor());
                } else {
                    param.add(cashflow.getYearAmount());
                    param.add(cashflow.getYearAmountFor());
                }
            } else {
                param.add(preCashflow.getYearAmount().add(logData.getAmount()));
                param.add(preCashflow.getYearAmountFor().add(logData.getAmountFor()));
            }
        } else {
            param.add(logData.getAmount());
            param.add(logData.getAmountFor());
        }
        return param;
    }

    /**
     * Year totals for a new balance row. When preBal gives the same quotient by
     * GLUtil.YEAR_PERIOD_L as periodId, they carry on from preBal, e.g. a preBal year amount of
     * 300 plus a log amount of 50 gives 350. Otherwise the year starts with this period's amount.
     */
    @Override
    protected List<BigDecimal> getNewBalAmtParam(CashflowKey pk, long periodId, CashflowLog logData, CashflowData preBal) {
        List<BigDecimal> param = new ArrayList<>();
        param.add(logData.getAmount());
        param.add(logData.getAmountFor());
        if (preBal != null && periodId / GLUtil.YEAR_PERIOD_L.longValue() == preBal.getPeriodId() / GLUtil.YEAR_PERIOD_L.longValue()) {
            // 同一年内用前面期间的年发生额累加本期发生额
            param.add(preBal.getYearAmount().add(logData.getAmount()));
            param.add(preBal.getYearAmountFor().add(logData.getAmountFor()));
        } else {
            // 本期作为年初第一期
            param.add(logData.getAmount());
            param.add(logData.getAmountFor());
        }
        return param;
    }

    /**
     * For every later balance row of the same key in the same year, adds the log amounts to the
     * year totals through UPD_CURR_Y_BAL_SQL. Rows in later years are left alone, consistent with
     * getUpdLaterYBalSql returning null. The parameter order amount, amountFor, time, id matches
     * that SQL.
     */
    @Override
    protected void dealNext(long periodId, CashflowLog logData, Iterator<CashflowData> balIt, Params params,
            long curBalId, long endPeriodId) {
        while (balIt.hasNext()) {
            CashflowData bal = balIt.next();
            long balId = bal.getId();
            List<Object> param = new ArrayList<>();
            // 同一年的期间才更新年发生额
            if (periodId / GLUtil.YEAR_PERIOD_L.longValue() == bal.getPeriodId() / GLUtil.YEAR_PERIOD_L.longValue()) {
                param.add(logData.getAmount());
                param.add(logData.getAmountFor());
                param.add(DateUtils.now());
                param.add(balId);
                params.addUpdateCurrYBalParam(param.toArray());
            }
        }

    }

    /**
     * Recalculation counterpart of dealNext. Later rows in the same year get only the change
     * between the new period amount and preBal's stored amount, e.g. a recalculated 300 against a
     * stored 250 adds 50 to each such row's year amount.
     */
    @Override
    protected void recalDealNext(long periodId, CashflowLog logData, Iterator<CashflowData> balIt, Params params,
            CashflowData preBal, long curBalId, long preEndPeriodId) {
        // 本期重算前后的差额
        BigDecimal diffBal = logData.getAmount().subtract(preBal.getAmount());
        BigDecimal diffOriBal = logData.getAmountFor().subtract(preBal.getAmountFor());

        while (balIt.hasNext()) {
            CashflowData bal = balIt.next();
            long balId = bal.getId();
            List<Object> param = new ArrayList<>();
            // 同一年的期间才更新年发生额
            if (periodId / GLUtil.YEAR_PERIOD_L.longValue() == bal.getPeriodId() / GLUtil.YEAR_PERIOD_L.longValue()) {
                param.add(diffBal);
                param.add(diffOriBal);
                param.add(DateUtils.now());
                param.add(balId);
                params.addUpdateCurrYBalParam(param.toArray());
            }
        }

    }

    /**
     * Balance table whose rows are read, updated and inserted by the inherited balance logic.
     */
    @Override
    protected String getTab() {
        return "T_GL_CASHFLOW";
    }

    @Override
    protected String getSumupTab() {
        return "";
    }

    @Override
    protected String getLogTab() {
        return "T_GL_CASHFLOW_LOG";
    }

    /**
     * Fills both %1$s slots of LOG_SQL with the same assist column text.
     */
    @Override
    protected String getLogSql() {
        return String.format(LOG_SQL, getComassistField());
    }

    @Override
    protected String[] getOrderBy() {
        String orderBy = String.format("fcfitemid,%1$s fassgrpid", getComassistField());
        return orderBy.split(",");
    }

    /**
     * Balance key columns. The substring drops the trailing comma of the assist field text so the
     * split yields no empty element. An empty assist text adds nothing.
     */
    @Override
    protected String[] getKeyFields() {
        StringBuilder sb = new StringBuilder("fcfitemid,fcurrencyid,foricurrencyid,fassgrpid");
        String comFiled = getComassistField();
        if (!comFiled.isEmpty()) {
            sb.append(",").append(comFiled.substring(0, comFiled.length() - 1));
        }
        return sb.toString().split(",");
    }

    /**
     * Same as getKeyFields but keyed only by cash flow item, currency and assist columns, without
     * original currency or assist group.
     */
    @Override
    protected String[] getSumupKeyFields() {
        StringBuilder sb = new StringBuilder("fcfitemid,fcurrencyid");
        String comFiled = getComassistField();
        if (!comFiled.isEmpty()) {
            sb.append(",").append(comFiled.substring(0, comFiled.length() - 1));
        }
        return sb.toString().split(",");
    }

    /**
     * The same four amount columns are read whether or not reCal is set.
     */
    @Override
    protected String getAmountSelectFields(boolean reCal) {
        return "fyearamount,fyearamountfor,famount,famountfor";
    }

    /**
     * Picks the overwrite statement for recalculation and the incrementing one otherwise, matching
     * the values getUpdateBalAmtParam produces.
     */
    @Override
    protected String getUpdBalSql(boolean reCal) {
        return reCal ? RE_UPD_BAL_AMT_SQL : UPD_BAL_AMT_SQL;
    }

    @Override
    protected String getInsertBalSql() {
        return String.format(INSERT_BAL_SQL, getComassistField(), getDynparam(comassist.size()));
    }

    @Override
    protected String getUpdCurrYBalSql() {
        return UPD_CURR_Y_BAL_SQL;
    }

    /**
     * Returning null means no later-year update: year totals never carry into another year.
     */
    @Override
    protected String getUpdLaterYBalSql() {
        return null;
    }

    /**
     * Key for a summed row. The assist group is fixed at 0 here, and assist ids are read from
     * fcomassist1id upward, one per configured assist column.
     */
    @Override
    protected CashflowKey getSumupPK(Row rs) {
        List<Long> list = new ArrayList<>(2);
        for (int i = 1; i <= comassist.size(); i++) {
            list.add(rs.getLong("fcomassist" + i + "id"));
        }
        return new CashflowKey(rs.getLong("fcfitemid"), rs.getLong("fcurrencyid"), rs.getLong("foricurrencyid"), 0L,
                list);
    }

    /**
     * Balance key read from a JDBC result set. The assist list follows comassist order, so it
     * equals keys built by the Row overload for the same data.
     */
    @Override
    protected CashflowKey getPK(ResultSet rs) throws SQLException {
        List<Long> list = new ArrayList<>(2);
        for (int i = 1; i <= comassist.size(); i++) {
            list.add(rs.getLong("fcomassist" + i + "id"));
        }
        return new CashflowKey(rs.getLong("fcfitemid"),
                rs.getLong("fcurrencyid"),
                rs.getLong("foricurrencyid"),
                rs.getLong("fassgrpid"),
                list);
    }

    @Override
    protected CashflowKey getPK(Row rs) {
        List<Long> list = new ArrayList<>(2);
        for (int i = 1; i <= comassist.size(); i++) {
            list.add(rs.getLong("fcomassist" + i + "id"));
        }
        return new CashflowKey(rs.getLong("fcfitemid"), rs.getLong("fcurrencyid"), rs.getLong("foricurrencyid"), rs.getLong("fassgrpid"), list);
    }

    /**
     * Log key used for batching. In recalculation the account becomes 0 and type and dc blank, so
     * rows that differ only in those fields share one key. Otherwise those fields stay in the key
     * and feed the per-account summary.
     */
    private CashflowSumLogKey getSumLogPk(Row rs, boolean reCal) {
        List<Long> list = new ArrayList<>(2);
        for (int i = 1; i <= comassist.size(); i++) {
            list.add(rs.getLong("fcomassist" + i + "id"));
        }
        if (reCal) {
            return new CashflowSumLogKey(rs.getLong("fcfitemid"), rs.getLong("fcurrencyid"), rs.getLong("foricurrencyid"), rs.getLong("fassgrpid"), 0L, "", "", list);
        } else {
            return new CashflowSumLogKey(rs.getLong("fcfitemid"), rs.getLong("fcurrencyid"), rs.getLong("foricurrencyid"), rs.getLong("fassgrpid"), rs.getLong("faccountid"), rs.getString("ftype"), rs.getString("fdc"), list);
        }
    }

    /**
     * Key for rows read back from t_gl_cashflowsum. It has the same shape as the keys made in
     * sumDetailLogList (0 in the second place, empty assist list), so the map lookups in
     * buildDetailParams match.
     */
    private CashflowSumLogKey getCFSumLogPk(Row rs) {
        return new CashflowSumLogKey(rs.getLong("fcfitemid"), 0L, rs.getLong("fassgrpid"),
                rs.getLong("faccountid"), rs.getString("ftype"), rs.getString("fdc"), Collections.emptyList());
    }

    /**
     * Wraps one log row, turning a null famountfor into zero. Outside recalculation a positive
     * count records the voucher entry as added, with its booked date and amount. A negative count
     * records it as removed, and a count of zero records neither.
     */
    private CashflowSumLog getSumLogData(Row rs, boolean reCal) {
        CashflowSumLog log = new CashflowSumLog();
        log.setAmount(rs.getBigDecimal("famount"));
        log.setAmountFor(rs.getBigDecimal("famountfor") == null ? BigDecimal.ZERO : rs.getBigDecimal("famountfor"));
        Integer count = rs.getInteger("fcount");
        log.setCount(count);
        if (!reCal) {
            if (count > 0) {
                log.addVoucherInfo(rs.getLong("fvoucherid"), rs.getLong("fvchentryid"),
                        rs.getDate("fbookeddate"), rs.getBigDecimal("famount"));
            } else if (count < 0) {
                log.delVoucherId(rs.getLong("fvoucherid"), rs.getLong("fvchentryid"));
            }
        }
        return log;
    }

    @Override
    protected CashflowLog getLogData(Row rs) {
        CashflowLog log = new CashflowLog();
        log.setAmount(rs.getBigDecimal("famount"));
        log.setAmountFor(rs.getBigDecimal("famountfor"));
        log.setCount(rs.getInteger("fcount"));
        return log;
    }

    /**
     * Reads a balance row: the columns from getAmountSelectFields plus id, start and end period
     * and count.
     */
    @Override
    protected CashflowData getBalanceData(Row rs, boolean reCal) {
        CashflowData data = new CashflowData(rs.getLong("fid"));
        data.setPeriodId(rs.getLong("fperiodid"));
        data.setEndPeriodId(rs.getLong("fendperiodid"));
        data.setAmount(rs.getBigDecimal("famount"));
        data.setAmountFor(rs.getBigDecimal("famountfor"));
        data.setYearAmount(rs.getBigDecimal("fyearamount"));
        data.setYearAmountFor(rs.getBigDecimal("fyearamountfor"));
        data.setCount(rs.getInteger("fcount"));
        return data;
    }

    /**
     * Reads a summary row. fcount is the constant 1 selected in getSumlogSqlBuilder.
     */
    protected CashflowData getSumData(Row rs) {
        CashflowData data = new CashflowData(rs.getLong("fid"));
        data.setPeriodId(rs.getLong("fperiodid"));
        data.setAmount(rs.getBigDecimal("famount"));
        data.setCount(rs.getInteger("fcount"));
        data.setAcctId(rs.getLong("faccountid"));
        return data;
    }

    /**
     * BigDecimal.equals also compares scale, so 1.0 and 1.00 count as different here. Only
     * amount[0] against the amount and amount[1] against the year amount are checked.
     */
    @Override
    protected boolean equals(CashflowData bal, BigDecimal[] amount) {
        return bal.getAmount().equals(amount[0])
                && bal.getYearAmount().equals(amount[1]);
    }

    @Override
    protected void updateVerBalance() {

    }

    /**
     * Entry point for one data set of log or bill rows. In recalculation it first looks up the
     * book's cash flow init period; it does nothing for a period before that, or when the init
     * period is 0, and otherwise uses it as startPeriodId. Rows are gathered into logSumList and
     * flushed to the per-batch updateBalance. The return value is the number of rows read.
     */
    @Override
    protected Integer updateBalance(long orgId, long bookTypeId, DataSet ds, boolean reCal, long periodId) {
        // 现金流量初始化期间
        long startPeriodId = 0;
        if (reCal) {
            QFilter forg = new QFilter("org", "=", orgId);
            QFilter fbt = new QFilter("bookstype", "=", bookTypeId);
            DynamicObject book = QueryServiceHelper.queryOne("gl_accountbook", "startperiod, cashinitperiod", new QFilter[]{forg, fbt});
            long cashInitPid = book.getLong("cashinitperiod");
            if (periodId < cashInitPid || cashInitPid == 0) {
                // 本期未启用现金流量表不执行重算
                return 0;
            }
            startPeriodId = cashInitPid;
        }
        List<Long> logIds = new ArrayList<>();
        LogList<CashflowKey> logSumList = new LogList<>();
        Set<Long> voucherIds = new HashSet<>(16);
        List<Long> balPids = null;
        List<Long> sumBalPids = null;
        CashflowKey pk = null;
        long period = 0;
        long pdId = 0;
        int index = 0;
        for (Row rs : ds) {

            long pd = rs.getLong("fperiodid");
            CashflowKey lpk = getPK(rs);
            CashflowSumLogKey slpk = getSumLogPk(rs, reCal);
            // 每次更新金额最大200个List
            if (!logSumList.isEmpty()
                    && (period != pd || !(lpk.equals(pk)) && logSumList.size() >= 200)) {
                // Reached when a batch is flushed. Because && binds tighter than ||, a batch is
                // cut on every period change, but within a period only when the key changes after
                // 200 entries, so one key's rows never split. The available end periods are
                // fetched once per period and reused from balPids until the period changes.
                if (period != pdId) {
                    pdId = period;
                    // 获取本期及之后可更算的期间
                    balPids = PeriodUtil.getCashflowAvailableEndPeriodIds(">=", period, new Long[]{orgId});
                    sumBalPids = new ArrayList<>();
                }

                // Flushes under the previous row's period, which period still holds. logSumList
                // and voucherIds are reset afterwards, and logIds is emptied inside storeDB.
                updateBalance(orgId, bookTypeId, period, logSumList, logIds, new Tuple<>(balPids, sumBalPids), reCal, startPeriodId, voucherIds);
                logSumList.clear();
                voucherIds.clear();
            }
            // Added after any flush, so the current row starts the new batch.
            logSumList.add(slpk, getSumLogData(rs, reCal));
            // Ids are collected only outside recalculation, so a recalculation hands storeDB an
            // empty id list.
            if (!reCal) {
                // 记录待更新已处理的id
                logIds.add(rs.getLong("fid"));
            }
            period = pd;
            pk = lpk;
            index++;
        }
        // 处理最后一个期间的补记
        if (!logSumList.isEmpty()) {
            // Same period check as in the loop, so a final batch in an already fetched period
            // reuses balPids.
            if (period != pdId) {
                // 获取本期及之后可更算的期间
                balPids = PeriodUtil.getCashflowAvailableEndPeriodIds(">=", period, new Long[]{orgId});
                sumBalPids = new ArrayList<>();
            }
            updateBalance(orgId, bookTypeId, period, logSumList, logIds, new Tuple<>(balPids, sumBalPids), reCal, startPeriodId, voucherIds);
        }
        // updateVerBalance has an empty body in this class.
        updateVerBalance();
        return index;
    }

    /**
     * Processes one batch. Amounts summed per balance key drive the balance table, and outside
     * recalculation amounts summed per account key drive the summary tables. Both parameter sets
     * and the voucher ids go to storeDB together, so they commit or roll back as one.
     */
    @Override
    protected void updateBalance(long orgId, long bookTypeId, long periodId, LogList<CashflowKey> logList, List<Long> logIds,
                                 Tuple<List<Long>, List<Long>> periodList, boolean reCal, long startPeriodId, Set<Long> voucherIds) {

        // 记录源数据更新Id
        getBalChangeLogger().recordDataChangeSource(getTab(), logIds);
        Params balParams = new Params();
        LogList<CashflowKey> sumLogList = sumLogList(logList);
        // 更新余额处理
        Map<String, DataChangeLog> dataId2Log = new HashMap<>(8);
        if (!sumLogList.isEmpty()) {
            // Loads the existing balance rows for the summed keys over the periods in
            // periodList.item1. Their change log entries are captured before buildBalParams turns
            // them into update parameters.
            Map<CashflowKey, List<CashflowData>> sumBalData = getBalanceData(orgId, bookTypeId, sumLogList, periodList.item1, reCal, getTab());
            dataId2Log = getBalChangeLogger().getDataId2Log(getTab(), sumBalData);
            // 组装更新参数
            buildBalParams(orgId, bookTypeId, periodId, sumLogList, reCal, startPeriodId, sumBalData, balParams, true);
        }
        // 明细参数处理，重算时不处理明细表
        Params detailParams = new Params();
        if (!reCal) {
            // 补记就把流水按科目的求和更新
            LogList<CashflowKey> sumDetailLogList = sumDetailLogList(logList, orgId, bookTypeId, periodId);
            if (!sumDetailLogList.isEmpty()) {
                // Loads the existing summary rows for this period so buildDetailParams can choose
                // an update or an insert per key.
                Map<CashflowSumLogKey, CashflowData> data = getCashSumData(orgId, bookTypeId, periodId, sumDetailLogList);
                // 组装更新参数
                buildDetailParams(orgId, bookTypeId, periodId, sumDetailLogList, detailParams, data);
            }
        }
        Tuple<Params, Params> tuple = new Tuple<>(balParams, detailParams);
        storeDB(tuple, logIds, reCal, voucherIds, dataId2Log);
    }


    /**
     * Rekeys the batch for the summary table. Entries without an account are dropped, and each key
     * keeps cash flow item, assist group, account, type and dc, with 0 and an empty assist list in
     * the other places. Entries that end up with the same key are handed to LogList.add under that
     * one key.
     */
    private LogList<CashflowKey> sumDetailLogList(LogList<CashflowKey> logList, long orgId, long bookTypeId, long periodId) {
        LogList<CashflowKey> logList1 = new LogList<>();
        for (Map.Entry<CashflowKey, Log> entry : logList.getData().entrySet()) {
            CashflowSumLogKey key = (CashflowSumLogKey) entry.getKey();
            Long accountId = key.getAccountId();
            if (accountId != null && accountId != 0) {
                CashflowSumLogKey newKey = new CashflowSumLogKey(key.getCfItemId(), 0L, key.getAssgrpId(), accountId, key.getType(), key.getDc(), Collections.emptyList());
                logList1.add(newKey, entry.getValue());
            }
        }
        return logList1;
    }

    /**
     * Folds the batch into plain balance keys. Entries with no cash flow item are skipped, and the
     * account, type and dc parts of the sum log key are dropped. Each value is copied into a
     * CashflowLog with its amounts and count.
     */
    @Override
    protected LogList<CashflowKey> sumLogList(LogList<CashflowKey> logList) {
        LogList<CashflowKey> logList1 = new LogList<>();
        for (Map.Entry<CashflowKey, Log> entry : logList.getData().entrySet()) {
            CashflowKey key = entry.getKey();
            if (key.getCfItemId() == 0) {
                continue;
            }
            CashflowKey newKey = new CashflowKey(key.getCfItemId(), key.getCurrencyId(), key.getOriCurrencyId(),
                    key.getAssgrpId(), key.comassist);
            CashflowLog log = new CashflowLog();
            log.setAmount(((CashflowSumLog) entry.getValue()).getAmount());
            log.setAmountFor(((CashflowSumLog) entry.getValue()).getAmountFor());
            log.setCount(entry.getValue().getCount());
            logList1.add(newKey, log);
        }
        return logList1;
    }

    /**
     * For each summed account key, an existing summary row gets its amount added and any removed
     * voucher entries queued for deletion. A missing row gets a new id and an insert. Either way,
     * the added voucher entries are then queued under that summary id.
     */
    private void buildDetailParams(long orgId, long bookTypeId, long periodId, LogList<CashflowKey> logList, Params params, Map<CashflowSumLogKey, CashflowData> data) {
        for (Map.Entry<CashflowKey, Log> logEntry : logList.getData().entrySet()) {

            CashflowSumLogKey key = (CashflowSumLogKey) logEntry.getKey();
            CashflowSumLog value = (CashflowSumLog) logEntry.getValue();
            // 构建数据
            CashflowData cashflowData = data.get(key);
            long fid = 0L;

            if (cashflowData != null) {
                fid = cashflowData.getId();
                params.getUpdateBalParams().add(new Object[]{value.getAmount(), fid});
                if (!value.getDelvoucherIds().isEmpty()) {
                    params.addDelVchParams(new Object[]{fid, value.getDelvoucherIds().keySet()});
                }

            } else {
                // The entry rows queued below reuse this id, so they point to the summary row
                // inserted in the same transaction.
                fid = DB.genLongId("t_gl_cashflowsum");
                params.getNewBalParams().add(new Object[]{fid,
                        orgId, bookTypeId, periodId, key.getAccountId(),
                        key.getCfItemId(), key.getAssgrpId(), key.getType(), key.getDc(), value.getAmount()});
            }

            Map<Long, List<Object[]>> addVouchers = value.getAddVoucherInfos();
            if (!addVouchers.isEmpty()) {
                for (Map.Entry<Long, List<Object[]>> entry : addVouchers.entrySet()) {
                    Long vid = entry.getKey();
                    List<Object[]> eInfos = entry.getValue();
                    // One global id per entry, used as fentryid. If the call returns null, the
                    // loop index is used instead.
                    long[] entryIds = DB.genGlobalLongIds(eInfos.size());
                    int i = 0;
                    for (Object[] e : eInfos) {
                        // fseq is always 0. e supplies the voucher entry id, booked date and
                        // amount in the column order of INSERT_SUM_ENTRY_BAL_SQL.
                        params.getAddVchParams().add(new Object[]{fid, 0, vid, e[0], e[1], e[2], (entryIds == null ? i : entryIds[i])});
                        i++;

                    }
                }

            }
        }

    }


    /**
     * Writes in a new transaction, separate from any caller's. Balances, summary rows,
     * setCalculateStatus and the temporary voucher deletion therefore commit or roll back
     * together.
     */
    @Override
    protected void storeDB(Tuple<Params, Params> params, List<Long> logIds, boolean reCal, Set<Long> voucherIds, Map<String, DataChangeLog> dataId2Log) {
        // 写入操作在新事务中
        try (TXHandle h = TX.requiresNew(getClass().getName() + "update")) {
            // On failure the transaction is marked for rollback and the exception rethrown. logIds
            // is cleared in finally either way, because the DataSet overload of updateBalance
            // reuses that list for the next batch.
            try {
                storeBalData(reCal, params.item1, dataId2Log);
                storeDetailBal(params.item2);
                setCalculateStatus(logIds);
                if (!voucherIds.isEmpty()) {
                    TempVoucherService.deleteByIds(voucherIds.toArray(new Long[0]));
                    TempVoucherCFService.deleteByIds(voucherIds.toArray(new Long[0]));
                }
            } catch (Exception e) {
                h.markRollback();
                throw e;
            } finally {
                // 清空已处理的流水id
                logIds.clear();
            }
        }
    }

    /**
     * The order matters: inserts and amount updates first, then removed entry rows, then new entry
     * rows, and last the summary rows left with no entries. This way a row whose entries were all
     * replaced is kept.
     */
    private void storeDetailBal(Params param) {
        if (!param.getNewBalParams().isEmpty()) {
            DB.executeBatch(gl, INSERT_SUM_BAL_SQL, param.getNewBalParams());
        }
        if (!param.getUpdateBalParams().isEmpty()) {
            DB.executeBatch(gl, UPD_SUM_BAL_AMT_SQL, param.getUpdateBalParams());
        }
        List<Object[]> delVchParams = param.getDelVchParams();
        // 删除减少的凭证分录明细，并记录之后需清理的汇总行
        List<Object> delSumIds = new ArrayList<>(delVchParams.size());
        if (!delVchParams.isEmpty()) {
            for (Object[] params : delVchParams) {
                Object id = params[0];
                // Deletes entry ids in batches through BatchProcessUtil, each statement also
                // limited to this summary fid.
                Set<Long> entryIdSet = (Set<Long>) params[1];
                BatchProcessUtil.batchProcess(entryIdSet, batch -> {
                    SqlBuilder builder = new SqlBuilder();
                    builder.appendIn(DEL_SUM_ENTRY_BAL_SQL, batch.toArray());
                    builder.append(" and fid = ? ", new Object[]{id});
                    return DB.execute(gl, builder);
                });
                // Every summary row that lost entries becomes a candidate for DEL_SUM_BAL_SQL,
                // which deletes it only if no entry rows remain.
                delSumIds.add(id);
            }
        }
        if (!param.getAddVchParams().isEmpty()) {
            DB.executeBatch(gl, INSERT_SUM_ENTRY_BAL_SQL, param.getAddVchParams());
        }

        // 删除已无明细的汇总行
        if (delSumIds.size() > 0) {
            BatchProcessUtil.batchProcess(delSumIds, batch -> {
                SqlBuilder delSumBuilder = new SqlBuilder();
                delSumBuilder.appendIn(DEL_SUM_BAL_SQL, batch.toArray());
                return DB.execute(gl, delSumBuilder);
            });
        }

    }

    /**
     * 获取现金流量明细log对应的现金流量汇总数据
     *
     * @param orgId      组织
     * @param bookTypeId 账簿类型
     * @param periodId   期间
     * @param logList    现金流量log
     * @return 现金流量汇总数据
     */
    protected Map<CashflowSumLogKey, CashflowData> getCashSumData(long orgId, long bookTypeId,
                                                                  long periodId, LogList<CashflowKey> logList) {
        // Runs a superset query over the distinct values of each key column, then keys the
        // returned rows like the log keys, so buildDetailParams only finds exact matches.
        SqlBuilder builder = getSumlogSqlBuilder(orgId, bookTypeId, periodId, logList);
        Map<CashflowSumLogKey, CashflowData> data = new HashMap<>(16);
        try (DataSet ds = DB.queryDataSet("CashflowCalculator.getCashSumData", gl, builder)) {
            for (Row rs : ds) {
                CashflowSumLogKey key = getCFSumLogPk(rs);
                data.put(key, getSumData(rs));
            }
        }
        return data;
    }

    private SqlBuilder getSumlogSqlBuilder(long orgId, long bookTypeId,
                                           long periodId, LogList<CashflowKey> logList) {
        SqlBuilder builder = new SqlBuilder();
        // fmaincfassgrpid is aliased as fassgrpid and fcount fixed at 1, so getCFSumLogPk and
        // getSumData can read these rows like log rows.
        builder.append("select fid,forgid,fbooktypeid,fperiodid,faccountid,fcfitemid,fmaincfassgrpid fassgrpid,ftype,fdc,famount,1 fcount"
                + " from t_gl_cashflowsum where ");
        builder.append(" forgid = ?", new Object[]{orgId});
        builder.append(" and fbooktypeid = ?", new Object[]{bookTypeId});
        builder.append(" and fperiodid =?", new Object[]{periodId});
        String[] keys = getSumLogkeyField();
        // Sized for SUM_LOG_KEY's five columns. Each slot collects the distinct values of one key
        // position.
        Object[] param = new Object[5];
        for (int i = 0; i < keys.length; i++) {
            param[i] = new HashSet<>();
        }
        for (CashflowKey logKey : logList.getData().keySet()) {
            int i = 0;
            for (Object val : ((CashflowSumLogKey) logKey).getKeyValue()) {
                ((Set<Object>) param[i]).add(val);
                i++;
            }
        }
        // Each column gets its own IN filter, so the result can include combinations that are not
        // in the batch. Those rows are simply never looked up.
        for (int j = 0; j < keys.length; j++) {
            builder.append(" and ");
            builder.appendIn(keys[j], ((Set<Object>) param[j]).toArray());
        }
        return builder;
    }

    private String[] getSumLogkeyField() {
        return SUM_LOG_KEY;
    }

    /**
     * True when the year amount equals the period amount, e.g. year 80 and amount 80. logData is
     * not used.
     */
    @Override
    protected boolean isBalZero(CashflowData bal, CashflowLog logData) {
        return bal.getYearAmount().subtract(bal.getAmount()).compareTo(BigDecimal.ZERO) == 0;
    }

    /**
     * Key passed to extension points, built from the balance key plus the period range and the
     * current balance id.
     */
    @Override
    protected BalKey buildExtBalKey(CashflowKey key, long periodId, long endPeriodId, long curBalId) {
        return new CashflowItemKey(key.getCfItemId(), key.getAssgrpId(), key.getCurrencyId(), periodId, endPeriodId,
                curBalId, key.comassist);
    }

    /**
     * Nothing is cached for cash flow balances or logs.
     */
    @Override
    protected void putCache(CashflowData bal) {

    }

    @Override
    protected void putCache(CashflowLog bal, CashflowKey key, long orgId, long bookTypeId, long periodId) {

    }

    /**
     * Builds log-shaped rows directly from vouchers in status B or C for one period. It covers
     * main and supplementary cash flow amounts, profit and loss amounts under the profit cash flow
     * item when one exists, and rows from ISuppAssgrpExt plugins. The sharded path is taken only
     * when the voucher table is sharded and this period lives in a sharded table.
     */
    @Override
    protected DataSet getBillDataSet(long orgId, long bookTypeId, long periodId) {
        // 凭证分库且本期凭证在分表中时走分表查询
        if (FIXDBShardingHelper.isDatabaseSharded("t_gl_voucher")
            && FIXDBShardingHelper.isVoucherInShardingTable(periodId)) {
            return getBillDataSetSharded(orgId, bookTypeId, periodId);
        }
        Object[] billParams = getBillParams(orgId, bookTypeId, periodId);
        DBRoute route = DBRoute.of("gl");
        DataSet main = DB.queryDataSet("getMainCf", route, getMainSql(), billParams);
        DataSet supp = DB.queryDataSet("getSuppCf", route, getSuppcfSql(), billParams);
        main = main.union(supp);
        // getCashProfit returns the master id of the item flagged as profit, or 0 when there is
        // none.
        long cashProfitId = getCashProfit(orgId); // 现金流量结转损益
        if (cashProfitId > 0) {
            boolean enableCFOriCurrency = enableCFOriCurrency(orgId, bookTypeId, periodId);
            DataSet cashProfit = DB.queryDataSet("getCashProfitCf", route,
                    getProfitSql(cashProfitId, enableCFOriCurrency), billParams);
            main = main.union(cashProfit);
        }

        PluginProxy<ISuppAssgrpExt> pluginProxy = PluginProxy
                .create(null, ISuppAssgrpExt.class, "kd.sdk.fi.gl.extpoint.bal.ISuppAssgrpExt", null);

        List<DataSet> dataSetList = pluginProxy
                .callReplace(ext -> ext.querySuppExtDs(orgId, bookTypeId, periodId, comassist.size()));
        // Plugin data sets without famountfor get a zero column and are reselected into main's
        // column order before the union. Data sets that already have the column are unioned as
        // they are.
        if (dataSetList != null && !dataSetList.isEmpty()) {
            List<String> fields = DataSetHelper.getDataSetCols(main);
            for (DataSet ds : dataSetList) {
                Field famountfor = ds.getRowMeta().getField("famountfor", false);
                if (famountfor == null) {
                    ds = ds.addField("0", "famountfor");
                    ds = ds.select(fields.toArray(new String[fields.size()]));
                }
                main = main.union(ds);
            }
        }
        return main;
    }

    /**
     * Same order as the three ? placeholders in each bill query: org, book type, period.
     */
    @Override
    protected Object[] getBillParams(long orgId, long bookTypeId, long periodId) {
        return new Object[]{orgId, bookTypeId, periodId};
    }

    @Override
    protected Object[] getBillParams(long orgId, long bookTypeId, long periodId, Set<Long> accountMasterIds,
                                     boolean enhanceEntryFilter) {
        // 流水查询不需要此方法
        return null;
    }

    @Override
    protected String getBillSqlAccount(long orgId, int size, boolean enhanceEntryFilter) {
        return null;
    }

    /**
     * Looks up, within the base data visible to the org, the cash flow item with isprefit = '1'.
     * It returns that item's master id, which is what balances are keyed by, or 0 when none
     * exists.
     */
    protected Long getCashProfit(long orgId) {
        QFilter fid = BaseDataServiceHelper.getBaseDataFilter("gl_cashflowitem", orgId);
        QFilter cashProfitQf = new QFilter("isprefit", "=", "1");
        DynamicObject cashProfitDb = BusinessDataServiceHelper.loadSingleFromCache("gl_cashflowitem", new QFilter[]{fid, cashProfitQf});
        if (cashProfitDb != null) {
            return cashProfitDb.getLong("masterid");
        }
        return 0L;
    }

    /**
     * Sharded variant. The voucher queries run under a hint that routes t_gl_voucher by fperiodid,
     * and the joins the non-sharded SQL does are done afterwards in memory: raw item ids become
     * master ids, and the account book's base currency becomes fcurrencyid.
     */
    private DataSet getBillDataSetSharded(long orgId, long bookTypeId, long periodId) {
        Object[] billParams = {orgId, bookTypeId, periodId};
        DBRoute shardedRoute = DBRoute.of("gl"); // 分库路由，通过hint控制仍为分表查询

        long cashProfitId = getCashProfit(orgId);
        boolean enableCFOriCurrency = enableCFOriCurrency(orgId, bookTypeId, periodId);
        // Profit rows are only queried when a profit item exists and this set is non-empty. The
        // ids are inlined into the profit SQL.
        Set<Long> profitAccountIds = queryProfitAccountIds(orgId, bookTypeId, periodId);

        // 设置按期间的分表Hint
        DataSet mainRaw, suppRaw, profitRaw = null;
        // The hint covers only the queries inside this block; the in-memory joins below run after
        // it closes.
        try (ShardingHintContext ignored = ShardingHintContext.createAndSet("t_gl_voucher",
                new HintCondition("fperiodid", FilterType.eq, periodId))) {
            // 查询主表及附表现金流量
            mainRaw = DB.queryDataSet("getMainCfSharded", shardedRoute, buildMainSqlSharded(), billParams);
            suppRaw = DB.queryDataSet("getSuppCfSharded", shardedRoute, buildSuppcfSqlSharded(), billParams);
            if (cashProfitId > 0 && !profitAccountIds.isEmpty()) {
                profitRaw = DB.queryDataSet("getCashProfitCfSharded", shardedRoute,
                        buildProfitSqlSharded(profitAccountIds, cashProfitId, enableCFOriCurrency), billParams);
            }
        }
        DataSet mainSuppDs = mainRaw.union(suppRaw);

        // 替换现金流量项目为主数据id
        if (!mainSuppDs.isEmpty()) {
            Set<Long> cfItemIds = new HashSet<>();
            // Item ids are collected from a copy, leaving mainSuppDs for the join below. Rows with
            // item 0 are skipped.
            try (DataSet copyDs = mainSuppDs.copy()) {
                for (Row row : copyDs) {
                    long cfItemIdRaw = row.getLong("fcfitemid");
                    if (cfItemIdRaw != 0) {
                        cfItemIds.add(cfItemIdRaw);
                    }
                }
            }
            if (!cfItemIds.isEmpty()) {
                QFilter cfFilter = new QFilter("id", "in", cfItemIds);
                DataSet cashflowitemDs = QueryServiceHelper.queryDataSet("cfShardedCashflowItem", "gl_cashflowitem",
                        "id,masterid", new QFilter[]{cfFilter}, null);
                if (cashflowitemDs != null && !cashflowitemDs.isEmpty()) {
                    List<String> fields = GLUtil.getDataSetCols(mainSuppDs);
                    List<String> orderedFields = new ArrayList<>(fields);
                    // Drops the raw fcfitemid and puts masterid in its place under the same name.
                    // The left join keeps rows whose item is not found.
                    fields.removeIf(f -> f.equalsIgnoreCase("fcfitemid"));
                    mainSuppDs = mainSuppDs.join(cashflowitemDs, JoinType.LEFT)
                            .on("fcfitemid", "id")
                            .select(fields.toArray(new String[0]), new String[]{"masterid fcfitemid"})
                            .finish()
                            .select(orderedFields.toArray(new String[0]));
                }
            }
        }

        // 合并结转损益数据
        if (profitRaw != null && !profitRaw.isEmpty()) {
            mainSuppDs = mainSuppDs.union(profitRaw);
        }
        // An empty result is returned before the account book query is made.
        if (mainSuppDs.isEmpty()) {
            return mainSuppDs;
        }

        // 关联账簿本位币
        QFilter bookOrgFilter = new QFilter("org", "=", orgId);
        QFilter bookBtFilter = new QFilter("bookstype", "=", bookTypeId);
        DataSet accountbooksDs = QueryServiceHelper.queryDataSet("cfShardedAccountbooks", "gl_accountbook",
                "id,basecurrency", new QFilter[]{bookOrgFilter, bookBtFilter}, null);
        if (accountbooksDs != null && !accountbooksDs.isEmpty()) {
            // fbookid is only needed to reach the base currency. It is replaced by basecurrency as
            // fcurrencyid, the column the non-sharded queries take from the account book join.
            List<String> fields = GLUtil.getDataSetCols(mainSuppDs);
            fields.removeIf(f -> f.equals("fbookid"));
            mainSuppDs = mainSuppDs.join(accountbooksDs, JoinType.LEFT)
                    .on("fbookid", "id")
                    .select(fields.toArray(new String[0]), new String[]{"basecurrency fcurrencyid"})
                    .finish();
        }

        // 合并扩展数据源
        PluginProxy<ISuppAssgrpExt> pluginProxy = PluginProxy.create(null, ISuppAssgrpExt.class,
                "kd.sdk.fi.gl.extpoint.bal.ISuppAssgrpExt", null);
        List<DataSet> dataSetList = pluginProxy
                .callReplace(ext -> ext.querySuppExtDs(orgId, bookTypeId, periodId, comassist.size()));
        if (dataSetList != null && !dataSetList.isEmpty()) {
            // Same plugin merge as in getBillDataSet, aligned to the sharded column list.
            List<String> fields = DataSetHelper.getDataSetCols(mainSuppDs);
            for (DataSet ds : dataSetList) {
                Field famountforField = ds.getRowMeta().getField("famountfor", false);
                if (famountforField == null) {
                    ds = ds.addField("0", "famountfor");
                    ds = ds.select(fields.toArray(new String[fields.size()]));
                }
                mainSuppDs = mainSuppDs.union(ds);
            }
        }

        return mainSuppDs;
    }

    /**
     * Returns an empty set when the book is missing, cash flow is not initialized (init period 0),
     * or periodId comes before the init period. Otherwise it returns every bd_accountview id whose
     * account type is '4', the same type getProfitSql filters on in SQL.
     */
    private Set<Long> queryProfitAccountIds(long orgId, long bookTypeId, long periodId) {
        Set<Long> result = new HashSet<>();
        QFilter orgFilter = new QFilter("org", "=", orgId);
        QFilter btFilter = new QFilter("bookstype", "=", bookTypeId);
        DynamicObject book = QueryServiceHelper.queryOne(
                "gl_accountbook", "startperiod, cashinitperiod",
                new QFilter[]{orgFilter, btFilter});
        if (book == null) {
            return result;
        }
        long cashInitPid = book.getLong("cashinitperiod");
        if (periodId < cashInitPid || cashInitPid == 0) {
            return result;
        }
        QFilter typeFilter = new QFilter("accounttype.accounttype", "=", "4");
        try (DataSet acctDs = QueryServiceHelper.queryDataSet("cfProfitAcctIds",
                "bd_accountview", "id", new QFilter[]{typeFilter}, null)) {
            while (acctDs.hasNext()) {
                result.add(acctDs.next().getLong("id"));
            }
        }
        return result;
    }

    /**
     * Same rows as getMainSql but without joins to the item and account book tables. fcfitemid is
     * the raw entry item id, and fbookid is carried for the later currency lookup.
     */
    private String buildMainSqlSharded() {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT ve.fid, v.fperiodid, ve.fmaincfitemid fcfitemid, ve.fmaincfassgrpid fassgrpid, v.fbookid, ")
                .append("ve.fmaincfcurrencyid foricurrencyid, ve.fmaincfamount famount,ve.fmaincforiamount famountfor,")
                .append(getComassistField()).append("1 fcount");
        sql.append(" FROM t_gl_voucher v INNER JOIN t_gl_voucherentry ve ON v.fid = ve.fid");
        sql.append(" WHERE v.forgid=? AND v.fbooktypeid = ? AND v.fperiodid = ? AND v.fbillstatus in ('B','C') AND ve.fmaincfitemid<>0 ");
        return sql.toString();
    }
    
    /**
     * Supplementary items carry no assist group, so fassgrpid is 0. The original currency comes
     * from the main cash flow currency column.
     */
    private String buildSuppcfSqlSharded() {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT ve.fid, v.fperiodid, ve.fsuppcfitemid fcfitemid, 0 fassgrpid, v.fbookid, ")
                .append("ve.fmaincfcurrencyid foricurrencyid, ve.fsuppcfamount famount,ve.fsuppcforiamount famountfor,")
                .append(getComassistField()).append("1 fcount");
        sql.append(" FROM t_gl_voucher v INNER JOIN t_gl_voucherentry ve ON v.fid = ve.fid");
        sql.append(" WHERE v.forgid=? AND v.fbooktypeid = ? AND v.fperiodid = ? AND v.fbillstatus in ('B','C') AND ve.fsuppcfitemid<>0");
        return sql.toString();
    }
    
    /**
     * Profit rows for the sharded path. The amount is local credit minus debit, e.g. 100 - 30 =
     * 70. Original currency and amount are filled only when the original currency option is on.
     * The account filter is an inlined id list instead of an account type join.
     */
    private String buildProfitSqlSharded(Set<Long> profitAccountIds, long cashProfitId, boolean enableCFOriCurrency) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT ve.fid, v.fperiodid, ").append(cashProfitId).append(" fcfitemid, 0 fassgrpid, v.fbookid,");
        sql.append(enableCFOriCurrency ? "ve.fcurrencyid foricurrencyid," : "0 foricurrencyid,");
        sql.append("flocalcredit-ve.flocaldebit famount, ");
        sql.append(enableCFOriCurrency ? "foriginalcredit-ve.foriginaldebit famountfor," : "0 famountfor,");
        sql.append(getComassistField()).append("1 fcount");
        sql.append(" FROM t_gl_voucher v INNER JOIN t_gl_voucherentry ve ON v.fid = ve.fid");
        sql.append(" WHERE v.forgid=? AND v.fbooktypeid = ? AND v.fperiodid = ? AND v.fbillstatus in ('B','C')");
        sql.append(" AND v.fsourcetype <> '1'");
        sql.append(" AND ve.faccountid in (").append(StringUtils.join(profitAccountIds, ",")).append(")");
        return sql.toString();
    }

    /**
     * Main cash flow rows, one per voucher entry that has a main item. The join turns the entry's
     * item id into its master id, and fcount is 1 for every row.
     */
    private String getMainSql() {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT ve.fid, v.fperiodid, cfi.fmasterid fcfitemid,"
                + "ve.fmaincfassgrpid fassgrpid,bk.fbasecurrencyid fcurrencyid,"
                + "ve.fmaincfcurrencyid foricurrencyid,ve.fmaincfamount famount,"
                + "ve.fmaincforiamount famountfor,")
                .append(getComassistField()).append("1 fcount");
        sql.append(fromVoucher);
        sql.append(" INNER JOIN t_gl_cashflowitem cfi ON cfi.fid=ve.fmaincfitemid ");
        sql.append(" WHERE v.forgid=? AND v.fbooktypeid = ? AND v.fperiodid=? AND v.fbillstatus in ('B','C') AND ve.fmaincfitemid<>0 ");
        return sql.toString();
    }

    /**
     * Supplementary cash flow rows. As in the main query, the join turns the item id into its
     * master id, and fassgrpid is 0.
     */
    private String getSuppcfSql() {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT ve.fid, v.fperiodid, cfi.fmasterid fcfitemid, 0 fassgrpid, "
                + "bk.fbasecurrencyid fcurrencyid,ve.fmaincfcurrencyid foricurrencyid, "
                + "ve.fsuppcfamount famount,ve.fsuppcforiamount famountfor,")
                .append(getComassistField()).append("1 fcount");
        sql.append(fromVoucher);
        sql.append(" INNER JOIN t_gl_cashflowitem cfi ON cfi.fid=ve.fsuppcfitemid ");
        sql.append(" WHERE v.forgid=? AND v.fbooktypeid = ? AND v.fperiodid=? AND v.fbillstatus in ('B','C') AND ve.fsuppcfitemid<>0");
        return sql.toString();
    }

    /**
     * Builds the profit query, or an empty string when cashProfitId is 0; getBillDataSet only
     * calls it with a positive id. Amounts are credit minus debit, e.g. a credit of 100 and a
     * debit of 30 give 70, and source type '1' vouchers are excluded.
     */
    private String getProfitSql(long cashProfitId, boolean enableCFOriCurrency) {
        StringBuilder sql = new StringBuilder();
        // 损益类科目发生额计入结转损益现金流量项目
        if (cashProfitId != 0) {
            sql.append(" SELECT ve.fid, v.fperiodid, ").append(cashProfitId)
                    .append(" fcfitemid, 0 fassgrpid, bk.fbasecurrencyid fcurrencyid,")
                    .append(enableCFOriCurrency ? "ve.fcurrencyid foricurrencyid," : "0 foricurrencyid,")
                    .append("flocalcredit-ve.flocaldebit famount, ")
                    .append(enableCFOriCurrency ? "foriginalcredit-ve.foriginaldebit famountfor," : "0 famountfor,")
                    .append(getComassistField()).append("1 fcount");
            sql.append(fromVoucher);
            sql.append(" INNER JOIN t_bd_account ba ON ba.fid=ve.faccountid ");
            sql.append(" INNER JOIN t_bd_accounttype bat ON bat.fid=ba.faccounttypeid ");
            sql.append(
                    " WHERE v.forgid=? AND v.fbooktypeid = ? AND v.fperiodid=? AND v.fbillstatus in ('B','C')");
            sql.append(" AND v.fsourcetype <> '1' AND bat.faccounttype = '4'");
        }
        return sql.toString();
    }

    /**
     * Asks the original currency service whether original currency is tracked for cash flow in
     * this org, book type and period.
     */
    private boolean enableCFOriCurrency(long orgId, long bookTypeId, long periodId) {
        ICashFlowOriginalCurrencyService cfOriginalCurrencyService = GLServiceFactory.getService(ICashFlowOriginalCurrencyService.class);
        return cfOriginalCurrencyService.enableState(orgId, bookTypeId, periodId);
    }
}
