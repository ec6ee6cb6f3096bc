/*
 * Compares a period's stored balances with the balances rebuilt from its vouchers, and writes each
 * difference into t_gl_balance_log as a "recalculate" row. getBalanceVoucherDifferenceIter builds
 * two data sets sorted on the same dimension keys and hands them to a difference iterator along
 * with a comparator. incrementalUpdateBalance runs under a per-book balance lock and goes period
 * by period. For each period it records the period as calculating, drains the logs not yet
 * calculated, then streams the differences into batched inserts. The book parameter
 * "fi.gl.balance.recalculate.lock.period" is the shared state that getCalculatingInfo reads back.
 */
package kd.fi.gl.business.service.balance;

import com.google.common.collect.Lists;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.business.vo.LocalCurrencyConfigVO;
import kd.fi.bd.business.vo.MetaField;
import kd.fi.bd.consts.MCT;
import kd.fi.bd.util.PeriodUtil;
import kd.fi.gl.balance.ICalculator;
import kd.fi.gl.balcal.BalanceCalculator;
import kd.fi.gl.balcal.BalanceLog;
import kd.fi.gl.balcal.BalanceLogKey;
import kd.fi.gl.balcal.CalculatorCFs;
import kd.fi.gl.balcal.Log;
import kd.fi.gl.balcal.LogList;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.business.service.balance.impl.BalanceVoucherComparator;
import kd.fi.gl.business.service.balance.impl.BalanceVoucherDifferenceIter;
import kd.fi.gl.business.vo.param.GLBookParamVO;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.comassist.service.ComAssistTableService;
import kd.fi.gl.interfaces.service.balance.IBalanceVoucherService;
import kd.fi.gl.interfaces.service.param.IGLBookParamService;
import kd.fi.gl.lock.Lock;
import kd.fi.gl.lock.LockKey;
import kd.fi.gl.util.CommonAssistUtil;

public class BalanceVoucherServiceImpl implements IBalanceVoucherService {

    /**
     * Loads the book once and uses the same snapshot for both queries and the comparator, so their
     * key columns line up.
     */
    @Override
    public IBalanceVoucherDifferenceIter getBalanceVoucherDifferenceIter(long orgId, long bookTypeId, long periodId) {
        BalanceBookDTO book = BalanceBookDTO.get(orgId, bookTypeId);
        return new BalanceVoucherDifferenceIter(
                getOrderedBalanceSet(book, periodId),
                getOrderedVoucherSet(book, periodId),
                new BalanceVoucherComparator(book, periodId)
        );
    }

    /**
     * Key columns are the four base dimensions followed by the common assists, in that order.
     * Amounts are selected but never sorted on.
     */
    DataSet getOrderedBalanceSet(BalanceBookDTO book, long periodId) {
        List<String> selects = Lists.newArrayList("account", "assgrp", "currency", "measureunit");
        // Copied before the amount columns are appended to selects, so the sort uses only the
        // keys.
        List<String> orderBys = Lists.newArrayList(selects);

        ComAssistTable comAssistTable = book.getComAssistTable();
        if (comAssistTable != null) {
            comAssistTable.getCommonAssists().forEach(k -> {
                selects.add(k.getKey());
                orderBys.add(k.getKey());
            });
        }
        // The stored balance uses debitfor/creditfor, while the voucher set uses
        // debitori/creditori for the original-currency amounts.
        selects.addAll(Lists.newArrayList("debitlocal", "creditlocal", "debitfor", "creditfor", "debitqty", "creditqty", "count"));

        // Adds the debit and credit balance columns of each enabled local currency, in the
        // collection's iteration order.
        book.getLocalCurrencyConfigs().forEach(
                x -> selects.addAll(x.getBalanceFields(MCT.DEBIT, MCT.CREDIT).stream().map(MetaField::getMetaId).collect(Collectors.toList()))
        );

        try (DataSet dataSet = QueryServiceHelper.queryDataSet(
                this.getClass().getSimpleName() + "_getOrderedBalanceSet",
                "gl_balance",
                String.join(",", selects),
                new QFilter("org", "=", book.getOrgId())
                        .and("booktype", "=", book.getBookTypeId())
                        .and("period", "=", periodId)
                        .toArray(),
                null,
                -1
        )) {
            // The source data set is closed when the try block exits; only the sorted result is
            // returned.
            return dataSet.orderBy(orderBys.toArray(new String[0]));
        }
    }

    /**
     * Sums posted voucher entries per dimension key, giving one row per key in the same key order
     * as getOrderedBalanceSet.
     */
    DataSet getOrderedVoucherSet(BalanceBookDTO book, long periodId) {
        List<String> selects = Lists.newArrayList(
                "entries.account.masterid account",
                "entries.assgrp assgrp",
                "entries.currency currency",
                "entries.measureunit measureunit"
        );
        EntityType entityType = EntityMetadataCache.getDataEntityType("gl_voucher");
        List<String> keys = Lists.newArrayList("account", "assgrp", "currency", "measureunit");
        ComAssistTable comAssistTable = book.getComAssistTable();
        if(comAssistTable != null) {
            // The ORM is given this adjusted gl_voucher type further down, so the
            // entries.<comassist> paths added here are resolved against it.
            entityType = ComAssistTableService.modifyEntityType(comAssistTable, entityType);
            comAssistTable.getCommonAssists().forEach(comassist -> {
                // Value sources with a masterid property are grouped by masterid; others use the
                // raw field value. Both are aliased to the plain key.
                if (CommonAssistUtil.hasMasteridProp(comassist.getValueSource())) {
                    selects.add("entries." + comassist.getKey() + ".masterid " + comassist.getKey());
                } else {
                    selects.add("entries." + comassist.getKey() + " " + comassist.getKey());
                }
                keys.add(comassist.getKey());
            });
        }
        selects.addAll(Lists.newArrayList(
                "entries.debitlocal debitlocal",
                "entries.creditlocal creditlocal",
                "entries.debitori debitori",
                "entries.creditori creditori",
                "case when entries.entrydc = '1' then entries.quantity else 0 end debitqty",
                "case when entries.entrydc = '-1' then entries.quantity else 0 end creditqty",
                "1 count"
        ));
        List<String> sums = Lists.newArrayList("debitlocal", "creditlocal", "debitori", "creditori", "debitqty", "creditqty", "count");

        // For each local currency config, its debit and credit voucher fields are both selected
        // and summed.
        book.getLocalCurrencyConfigs().forEach(
            x -> x.getVoucherFields(MCT.DEBIT, MCT.CREDIT).forEach(f -> {
                selects.add("entries." + f.getMetaId() + " " + f.getMetaId());
                sums.add(f.getMetaId());
            })
        );
        ORM orm = ORM.create();
        orm.setDataEntityType("gl_voucher", entityType);

        try (DataSet dataSet = orm.queryDataSet(
                this.getClass().getSimpleName() + "_getOrderedVoucherSet",
                "gl_voucher",
                String.join(",", selects),
                new QFilter("org", "=", book.getOrgId())
                        .and("booktype", "=", book.getBookTypeId())
                        .and("period", "=", periodId)
                        .and("billstatus", "in", new String[]{"B", "C"})
                        .and("entries.eorg", "=", book.getOrgId())
                        .and("entries.eperiod", "=", periodId)
                        .toArray(),
                null,
                -1
        )) {
            String[] keyArray = keys.toArray(new String[0]);
            GroupbyDataSet groupbyDataSet = dataSet.groupBy(keyArray);
            // groupBy returns a builder; each sum call must be reassigned to keep the chain.
            for (String sum : sums) {
                groupbyDataSet = groupbyDataSet.sum(sum);
            }
            try (DataSet finish = groupbyDataSet.finish()) {
                // Sorted on the same key array used for grouping, matching the sort order of the
                // balance set.
                return finish.orderBy(keyArray);
            }
        }
    }

    @Override
    public void incrementalUpdateBalance(long orgId, long bookTypeId, Collection<Long> periodIds, IBalanceUpdatePeriodHandler handler) {
        try {
            // The lambda runs under the BalanceCal lock for this org and book type. A false return
            // from tryLock turns into a KDBizException.
            boolean ret = Lock.tryLock(orgId, bookTypeId, LockKey.BalanceCal, () -> {

                BalanceBookDTO book = BalanceBookDTO.get(orgId, bookTypeId);

                try {
                    for (Long periodId : periodIds) {
                        // A stop request ends the whole run, and later periods are not processed;
                        // the finally block below still clears the marker.
                        if (handler.isStop(periodId)) {
                            return;
                        }
                        setCalculatingInfo(orgId, bookTypeId, periodId);
                        // Logs the calculator has not handled for this period are drained first.
                        // Only after that are the differences computed and inserted.
                        calculateRemaining(orgId, bookTypeId, periodId);
                        handler.beforeUpdate(periodId);
                        doIncrementalUpdate(book, periodId);
                        handler.afterUpdate(periodId);
                    }
                } finally {
                    // Resets the marker to 0 even when a period fails. After that,
                    // getCalculatingInfo matches no real period.
                    setCalculatingInfo(orgId, bookTypeId, 0L);
                }
            });
            if (!ret) {
                throw new KDBizException("Balance incremental update failed on require lock. ");
            }
        } finally {
            // Runs on every exit, including a failed lock, a stop request or an exception.
            CalculatorCFs.calculator(orgId, bookTypeId, null, "gl_balance_log", false);
        }
    }

    ICalculator getBalanceCaclulator() {
        return new BalanceCalculator();
    }

    /**
     * True once more than 300000 ms (5 minutes) have passed since start.
     */
    boolean timeout(long start) {
        return (System.currentTimeMillis() - start) > TimeUnit.MINUTES.toMillis(5);
    }

    /**
     * The calculator runs at least once and repeats, 3 seconds apart, while uncalculated logs
     * remain for the period. The 5-minute check comes before each run, so a full run may finish
     * after the deadline.
     */
    void calculateRemaining(long orgId, long bookTypeId, long periodId) {
        ICalculator calculator = getBalanceCaclulator();
        long start = System.currentTimeMillis();
        do {
            if (timeout(start)) {
                throw new KDBizException("Balance incremental update failed on calculate remaining balance log timeout. ");
            }
            // Each calculator run gets its own requiresNew handle; a failure marks it for rollback
            // and is rethrown, which aborts the loop.
            try (TXHandle txh = TX.requiresNew()) {
                try {
                    calculator.calculate(orgId, bookTypeId);
                } catch (Exception e) {
                    txh.markRollback();
                    throw e;
                }
            }
            try {
                TimeUnit.SECONDS.sleep(3);
            } catch (InterruptedException e) {
                // An interrupt during the pause becomes an unchecked exception and stops the
                // update.
                throw new RuntimeException(e);
            }
        } while (existUncalculatedLog(orgId, bookTypeId, periodId));
    }

    /**
     * ResultSet::next returns true as soon as one row with fcalculated = '0' exists for this org,
     * book type and period.
     */
    boolean existUncalculatedLog(long orgId, long bookTypeId, long periodId) {
        return DB.query(
            DBRoute.of("fi"),
            "select top 1 fid from t_gl_balance_log where fcalculated = '0' and forgid = ? and fbooktypeid = ? and fperiodid = ?",
            new Object[] { orgId, bookTypeId, periodId },
            ResultSet::next
        );
    }

    /**
     * Differences are buffered and flushed once the buffer exceeds 20000 entries, that is at
     * 20001. A final flush writes the remainder, and the iterator is closed by try-with-resources.
     */
    void doIncrementalUpdate(BalanceBookDTO book, long periodId) {
        LogList<BalanceLogKey> logList = new LogList<>();
        try (IBalanceVoucherDifferenceIter iter = getBalanceVoucherDifferenceIter(book.getOrgId(), book.getBookTypeId(), periodId)) {
            while (iter.hasNext()) {
                IBalanceVoucherDifference next = iter.next();
                logList.add((BalanceLogKey) next.getKey(), next.getDifference());
                if (logList.size() > 20000) {
                    insertBalanceLog(book, logList);
                    logList.clear();
                }
            }
            if (!logList.isEmpty()) {
                insertBalanceLog(book, logList);
                logList.clear();
            }
        }
    }

    /**
     * Each flushed batch runs in its own TX.requiresNew handle, marked for rollback and rethrown
     * if the batch fails.
     */
    void insertBalanceLog(BalanceBookDTO book, LogList<BalanceLogKey> logList) {
        if (logList.isEmpty()) {
            return;
        }
        try (TXHandle txh = TX.requiresNew()) {
            try {
                DB.executeBatch(
                    DBRoute.of("fi"),
                    getInsertBalanceLogSql(book),
                    getInsertBalanceLogParams(book, logList)
                );
            } catch (Exception e) {
                txh.markRollback();
                throw e;
            }
        }
    }

    /**
     * Column and placeholder counts must match getInsertBalanceLogParams. That means 11 base
     * columns, one per common assist, 12 fixed ones, then 2 per local currency config. With 2
     * assists and 1 config there are 11+2+12+2 = 27 placeholders.
     */
    String getInsertBalanceLogSql(BalanceBookDTO book) {
        int comassistSize = book.getComAssistTable() == null ? 0 : book.getComAssistTable().getCommonAssists().size();

        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("INSERT INTO t_gl_balance_log(");
        sqlBuilder.append("FID,FCREATETIME,FVOUCHERID,FORGID,FBOOKTYPEID,FPERIODID,FACCOUNTID,FACCOUNTTABLEID,FCURRENCYID,FASSGRPID,FMEASUREUNITID");
        for (int i = 1; i <= comassistSize; i++) {
            sqlBuilder.append(",FCOMASSIST").append(i).append("ID");
        }
        sqlBuilder.append(",FDEBITFOR,FCREDITFOR,FDEBITLOCAL,FCREDITLOCAL,FDEBITQTY,FCREDITQTY,FCOUNT,FOPERATION,FCALCULATED,FACCASSGRPID,FBIZDATE,FACCCALCULATED");

        // Debit and then credit balance-log columns, per config in iteration order; the params
        // loop walks the same collection in that order.
        book.getLocalCurrencyConfigs().forEach(
            config -> {
                sqlBuilder.append(",").append(config.getBalanceLogField(MCT.DEBIT).getDbId());
                sqlBuilder.append(",").append(config.getBalanceLogField(MCT.CREDIT).getDbId());
            }
        );
        sqlBuilder.append(") ");
        sqlBuilder.append("VALUES (");
        sqlBuilder.append("?,?,?,?,?,?,?,?,?,?,?");

        for (int i = 0; i < comassistSize; i++) {
            sqlBuilder.append(",?");
        }
        sqlBuilder.append(",?,?,?,?,?,?,?,?,?,?,?,?");

        for (LocalCurrencyConfigVO ignored : book.getLocalCurrencyConfigs()) {
            sqlBuilder.append(",?,?");
        }

        sqlBuilder.append(")");

        return sqlBuilder.toString();
    }

    /**
     * Each row holds the id and create time, then the key values, then 12 fixed values, then 2
     * amounts per config. The key values fill FVOUCHERID through the last FCOMASSISTnID column, so
     * a key must carry 9 plus the assist-count values.
     */
    List<Object[]> getInsertBalanceLogParams(BalanceBookDTO book, LogList<BalanceLogKey> logList) {
        List<Object[]> result = new ArrayList<>(logList.size());
        Map<BalanceLogKey, Log> data = logList.getData();
        // One id is reserved per map entry. Zero logs are skipped below and consume no id, so some
        // reserved ids stay unused.
        long[] balLogIds = DB.genLongIds("t_gl_balance_log", data.size());

        int balLogIdIndex = 0;
        for (Map.Entry<BalanceLogKey, Log> log : data.entrySet()) {
            BalanceLog balLog = (BalanceLog) log.getValue();
            if (balLog.isZero()) {
                continue;
            }

            BalanceLogKey balKey = log.getKey();
            Long[] groupKey = balKey.getKeyValues();
            int size = 11 + groupKey.length;
            List<Object> params = new ArrayList<>(size);
            long id = balLogIds[balLogIdIndex++];
            params.add(id);
            params.add(new Date());
            params.addAll(Arrays.asList(groupKey));
            params.add(balLog.getDebitFor());
            params.add(balLog.getCreditFor());
            params.add(balLog.getDebitLocal());
            params.add(balLog.getCreditLocal());
            params.add(balLog.getDebitQty());
            params.add(balLog.getCreditQty());
            params.add(balLog.getCount());
            // FOPERATION is "recalculate" and FCALCULATED is false. Rows written here therefore
            // count as uncalculated for existUncalculatedLog.
            params.add("recalculate");
            params.add(false);
            params.add(balLog.getAccassgrp());
            params.add(balLog.getBizDate());
            params.add(balLog.getAcccalculated());
            // Amounts are read by each config's voucher field but written to that config's
            // balance-log columns, in the SQL's order.
            for (LocalCurrencyConfigVO config : book.getLocalCurrencyConfigs()) {
                MetaField debit = config.getVoucherField(MCT.DEBIT);
                MetaField credit = config.getVoucherField(MCT.CREDIT);
                params.add(balLog.getMulLocalAmt(debit));
                params.add(balLog.getMulLocalAmt(credit));
            }

            result.add(params.toArray());
        }

        return result;
    }

    /**
     * Stores the period id as a string under the recalculate lock parameter.
     * incrementalUpdateBalance writes 0 to clear it.
     */
    @Override
    public void setCalculatingInfo(long orgId, long bookTypeId, long periodId) {
        GLServiceFactory.getService(IGLBookParamService.class).put(
                orgId, bookTypeId, "fi.gl.balance.recalculate.lock.period", String.valueOf(periodId)
        );
    }

    /**
     * Reports a match when the stored value is MAX_PERIOD, whatever period is asked for, or when
     * it equals the requested period. For example, a stored "5" queried with period 5 matches,
     * while a stored "0" matches nothing real.
     */
    @Override
    public Optional<CalculatingInfo> getCalculatingInfo(long orgId, long bookTypeId, long periodId) {
        GLBookParamVO param = GLServiceFactory.getService(IGLBookParamService.class).get(orgId, bookTypeId, "fi.gl.balance.recalculate.lock.period");
        if (param == null) {
            return Optional.empty();
        }
        if (PeriodUtil.MAX_PERIOD.toString().equalsIgnoreCase(param.getValue())) {
            CalculatingInfo calculatingInfo = new CalculatingInfo();
            calculatingInfo.setOrgId(orgId);
            calculatingInfo.setBookTypeId(bookTypeId);
            calculatingInfo.setPeriodId(PeriodUtil.MAX_PERIOD);
            // The parameter's last modifier is reported as the calculating user.
            calculatingInfo.setUserId(param.getModifierId());
            return Optional.of(calculatingInfo);
        }
        if (String.valueOf(periodId).equalsIgnoreCase(param.getValue())) {
            CalculatingInfo calculatingInfo = new CalculatingInfo();
            calculatingInfo.setOrgId(orgId);
            calculatingInfo.setBookTypeId(bookTypeId);
            calculatingInfo.setPeriodId(periodId);
            calculatingInfo.setUserId(param.getModifierId());
            return Optional.of(calculatingInfo);
        }
        return Optional.empty();
    }
}
