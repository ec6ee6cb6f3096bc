/*
 * Runs the carry-forward calculation of balance or cash-flow logs for one org and book type. The
 * table name picks both the calculator and the lock kind: "gl_balance_log" selects the balance
 * ones, and any other name selects the cash-flow ones. calculator hands the work to a background
 * thread, which calculates the requested book and then sweeps every book that still has log rows
 * with calculated = false. Each book runs inside Lock.tryLock, keyed by org, book type and lock
 * kind, in repeated new transactions. When a period is closed, one further transaction
 * recalculates the period, prunes old calculated log rows and, for balances, recalculates
 * book-level balances and may carry over zero balances.
 */
package kd.fi.gl.balcal;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.fi.bd.util.BillParamUtil;
import kd.fi.bd.util.DebugTrace;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.balance.CalculatorFactory;
import kd.fi.gl.balance.ICalculator;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.business.service.common.BillParamService;
import kd.fi.gl.business.service.reciprocal.UnAcccurrentUpdateUtil;
import kd.fi.gl.interfaces.service.lock.ILockService;
import kd.fi.gl.lock.Lock;
import kd.fi.gl.lock.LockKey;
import kd.fi.gl.service.GLThreadService;
import kd.fi.gl.util.GLUtil;

public class CalculatorCFs {

    private static final kd.bos.logging.Log logger = LogFactory.getLog("kd.fi.gl.balcal.CalculatorCFs");

    /**
     * Throws so the class can only be used through its static methods.
     */
    private CalculatorCFs() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Returns at once, because the runnable is queued through GLThreadService.ayncCallBalance
     * keyed by table name; after the requested book is done, the same thread drains any other
     * books that are left uncalculated.
     */
    public static void calculator(long orgId, long bookTypeId, Long periodId, String tableName, boolean isClosePeriod) {

        // 异步执行余额计算
        Runnable runnable = () -> {
            doCalculate(orgId, bookTypeId, periodId, tableName, isClosePeriod);
            tryCalculateRemaining(tableName);
        };
        GLThreadService.ayncCallBalance(tableName, runnable);
    }

    /**
     * 计算结转余额
     *
     * @param isClosePeriod 是否是关闭期间
     */
    static void doCalculate(long orgId, long bookTypeId, Long periodId, String tableName, boolean isClosePeriod) {

        if (DebugTrace.enable()) {
            logger.info("###calculate execute thread");
        }

        // This choice must agree with getCalculator, so that a balance run always holds BalanceCal
        // and a cash-flow run always holds CashflowCal.
        LockKey lockKey = "gl_balance_log".equals(tableName) ? LockKey.BalanceCal : LockKey.CashflowCal;
        Lock.tryLock(orgId, bookTypeId, lockKey, () -> {
            if (DebugTrace.enable()) {
                logger.info("###calculate execute getLock");
            }

            // Each pass runs calculate in its own new transaction and commits it before the next
            // pass; the loop stops on the first pass that returns a count of 0 or less, so the
            // work is committed in pieces rather than in one large transaction.
            int count = 0;
            do {
                try (TXHandle txh = TX.requiresNew()) {
                    try {
                        ICalculator cal = getCalculator(tableName);
                        count = cal.calculate(orgId, bookTypeId);
                    } catch (Exception e) {
                        // 业务异常 提前标记回滚
                        txh.markRollback();
                        // Rethrowing after markRollback ends the loop and lets the failure leave
                        // the locked section, while closing the handle finishes the transaction as
                        // rolled back.
                        throw e;
                    }
                }
            } while (count > 0);

            // Recalculation, log pruning, book-level recalculation and zero-balance carryover
            // share one transaction, so they commit together or roll back together;
            // clearCalculatedLog takes a primitive long, so periodId must not be null whenever
            // isClosePeriod is true.
            if (isClosePeriod) {
                // 关闭期间，检查下计算日志
                try (TXHandle txh = TX.requiresNew()) {
                    try {
                        getCalculator(tableName).reCalculate(orgId, bookTypeId, periodId);
                        clearCalculatedLog(orgId, bookTypeId, periodId, tableName);

                        // 科目余额表重算后再重算账簿余额表
                        if ("gl_balance_log".equals(tableName)) {
                            AcctBalanceCalculator caculator = new AcctBalanceCalculator();
                            caculator.reCalculateAcct(orgId, bookTypeId, periodId);
                        }
                        // 关闭期间生成全零余额表
                        boolean iscloseperiod = BillParamUtil.getBooleanValue("83bfebc8000017ac", "fi.gl.bal.changed_endperiod", false);
                        // Zero-balance carryover runs only when the parameter is enabled (its
                        // default is false) and only for the balance table, and it starts from the
                        // book's start period as read from the accounting system.
                        if (iscloseperiod && "gl_balance_log".equals(tableName)) {
                            AccountBookInfo bookInfo = AccSysUtil.getBookFromAccSys(orgId, bookTypeId);
                            ZeroBalanceCarryover.carryoverBal(orgId, bookTypeId, periodId, bookInfo.getStartPeriodId(), false);
                        }
                    } catch (Exception ex) {
                        // 业务异常 提前标记回滚
                        txh.markRollback();
                        throw ex;
                    }
                }
            }
        });

        // 启用实时核销时，计算余额日志
        if (BillParamService.isEnableRealTimeWriteOff() && LockKey.BalanceCal == lockKey) {
            // Runs after Lock.tryLock returns, outside the locked section and its transactions,
            // and only for balance runs.
            UnAcccurrentUpdateUtil.calculateBalanceLog(orgId, bookTypeId);
        }
    }

    /**
     * The distributed lock key is built from the table name, e.g.
     * fi/gl/balance/remaining/gl_balance_log, so sweeps for the same table contend on one key
     * while balance and cash-flow sweeps use separate keys.
     */
    static void tryCalculateRemaining(String tableName) {

        String lockKey = "fi/gl/balance/remaining/" + tableName;
        GLServiceFactory.getService(ILockService.class).tryDLock(lockKey, () -> doCalculateRemaining(tableName));
    }

    /**
     * 计算尾巴，避免被占用的但未准时执行结转余额计算。一直到没尾巴。
     */
    static void doCalculateRemaining(String tableName) {

        // The loop ends only when the query finds no row with calculated = false; a book whose
        // rows stay uncalculated after doCalculate can be fetched again and retried.
        Tuple<Long, Long> book = getFirstUncalculatedBook(tableName);
        while (null != book) {

            // 方法本身已加锁，无需额外处理
            logger.info("###remaining balance process: orgID: {}", book.item1);
            // periodId is null here, which is allowed only because isClosePeriod is false and the
            // close-period branch is skipped.
            doCalculate(book.item1, book.item2, null, tableName, false);
            // Pauses 500 ms between books; an exception during the sleep is only logged, and the
            // sweep goes on.
            try {
                TimeUnit.MILLISECONDS.sleep(500);
            } catch (Exception e) {
                logger.error("###sleep error", e);
            }
            book = getFirstUncalculatedBook(tableName);
        }
    }

    /**
     * 获取第一家未计算余额/现金流量的账簿
     */
    public static Tuple<Long, Long> getFirstUncalculatedBook(String tableName) {

        // The query has no sort and returns at most one row, so which book comes back first is
        // left to the database; null means no book has uncalculated rows.
        try (DataSet dataSet = //
            QueryServiceHelper.queryDataSet("kd.fi.gl.balcal.CalculatorCFs.getFirstUncalculatedBook", //
                tableName, "org,booktype", //
                new QFilter("calculated", "=", false).toArray(), //
                null, 1)) {
            if (dataSet.hasNext()) {
                Row row = dataSet.next();
                // Columns 0 and 1 follow the select list "org,booktype", giving item1 = org and
                // item2 = booktype.
                return new Tuple<>(row.getLong(0), row.getLong(1));
            }
        }
        return null;
    }

    /**
     * Any table name other than "gl_balance_log" gets the cash-flow calculator.
     */
    private static ICalculator getCalculator(String tableName) {
        return "gl_balance_log".equals(tableName) ? CalculatorFactory.createBalanceCalculator()
            : CalculatorFactory.createCashflowCalculator();
    }

    /**
     * 关期的时候，对某个账簿往前追溯若干期的那个期间的已计算明细删除，减少数据量。
     *
     * @param orgId      会计主体
     * @param bookTypeId 会计账簿
     * @param periodId   关闭的期间
     * @param tableName  日志表名
     */
    private static void clearCalculatedLog(long orgId, long bookTypeId, long periodId, String tableName) {

        // 参数定义，余额表在关闭期间时，清理往前追溯的几期明细，默认2期
        // 减少余额表日志数据量
        int periods = BillParamUtil.getIntegerValue("83bfebc8000017ac", "fi.gl.reserve.balancelog.size", 2);

        DynamicObject period = GLUtil.getPreviousPeriod(periodId, periods);
        // A null period means there is no earlier period at that distance, and then nothing is
        // deleted.
        if (Objects.nonNull(period)) {

            QFilter forg = new QFilter("org", "=", orgId);
            QFilter fbooktype = new QFilter("booktype", "=", bookTypeId);
            QFilter fperiod = new QFilter("period", "=", period.getLong("id"));
            QFilter fcalculated = new QFilter("calculated", "=", "1");

            try (DataSet set = QueryServiceHelper.queryDataSet("gl_clearlog", tableName, "id",
                new QFilter[] {forg, fbooktype, fperiod, fcalculated}, null)) {

                // Ids are collected and deleted in batches of 500; for example, 1,203 matching
                // rows give deletes of 500 and 500 inside the loop, then 203 after it.
                Set<Object> idSet = new HashSet<>(16);
                int index = 0;
                while (set.hasNext()) {
                    idSet.add(set.next().getLong("id"));
                    // 分批删除
                    if (++index >= 500) {
                        DeleteServiceHelper.delete(tableName, new QFilter("id", "in", idSet).toArray());
                        idSet.clear();
                        index = 0;
                    }
                }
                // Deletes the last partial batch; if no rows matched, no delete is issued.
                if (!idSet.isEmpty()) {
                    DeleteServiceHelper.delete(tableName, new QFilter("id", "in", idSet).toArray());
                }
            }
        }
    }


    /**
     * 账簿结转同步计算
     */
    public static void calculatorSync(long orgId, long bookTypeId, Long periodId, String tableName) {

        if (DebugTrace.enable()) {
            logger.info("###calculate execute thread");
        }

        LockKey lockKey = "gl_balance_log".equals(tableName) ? LockKey.BalanceCal : LockKey.CashflowCal;
        Lock.tryLock(orgId, bookTypeId, lockKey, () -> {
            if (DebugTrace.enable()) {
                logger.info("###calculate execute getLock");
            }

            // Runs the same repeat-until-zero loop as doCalculate, but on the caller's thread,
            // with no close-period step, no sweep of other books and no real-time write-off log.
            int count = 0;
            do {
                try (TXHandle txh = TX.requiresNew()) {
                    try {
                        ICalculator cal = getCalculator(tableName);
                        count = cal.calculate(orgId, bookTypeId);
                    } catch (Exception e) {
                        // 业务异常 提前标记回滚
                        txh.markRollback();
                        throw e;
                    }
                }
            } while (count > 0);
        });
    }
}
