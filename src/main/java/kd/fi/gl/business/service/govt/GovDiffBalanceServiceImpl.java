/*
 * Serves the government-difference balance: it finds periods with business activity, queues one
 * asynchronous balance calculation per book, trims old calculation logs when a period closes, and
 * recalculates balances on demand. Queued calculations are submitted only after any surrounding
 * transaction ends, carrying the caller's request and operation contexts. Both recalculation paths
 * hold a lock keyed by org, book type and GovDiffBalCalc, so they never overlap for the same book.
 * Work is split into separate new transactions, so finished steps stay committed when a later step
 * fails.
 */
package kd.fi.gl.business.service.govt;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.CommitListener;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.ext.fi.thread.TaskType;
import kd.bos.ext.fi.thread.ThreadService;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.util.BillParamUtil;
import kd.fi.bd.util.PeriodUtil;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.balcal.govt.GovDiffBalCalcTask;
import kd.fi.gl.balcal.govt.GovDiffBalanceCalculator;
import kd.fi.gl.balcal.govt.GovDiffBalanceLogRecorder;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.business.vo.book.SimpleBookVO;
import kd.fi.gl.interfaces.dao.govt.IGovDiffBalanceDAO;
import kd.fi.gl.interfaces.service.govt.IGovDiffBalanceService;
import kd.fi.gl.lock.Lock;
import kd.fi.gl.lock.LockKey;
import kd.fi.gl.util.GLUtil;

/**
 * @ClassName: GovDiffBalanceServiceImpl
 */
public class GovDiffBalanceServiceImpl implements IGovDiffBalanceService {

    @Override
    public Set<Long> getBizHappenedPeriodIdsSince(long basePeriodId, Collection<Long> orgIds) {

        // The period ids are built with ">=", so basePeriodId itself is among the candidates
        // passed to the DAO.
        return GLServiceFactory.getService(IGovDiffBalanceDAO.class)
                .getBizHappenedPeriodIds(PeriodUtil.getPeriodIds(">=", basePeriodId), orgIds);
    }

    @Override
    public void triggerBalanceCalcAsync(Collection<SimpleBookVO> books) {
        // A null or empty collection queues no tasks.
        if (CollectionUtils.isEmpty(books)) {
            return;
        }
        // A HashSet merges books that are equal as SimpleBookVO values, so each gets one task, and
        // the deferred listener is not affected by later changes to the caller's collection.
        Set<SimpleBookVO> param = new HashSet<>(books);
        // The contexts are captured on the calling thread so that the tasks, which may run later
        // on other threads, carry them.
        final RequestContext rc = RequestContext.get();
        final OperationContext oc = OperationContext.get();
        // Inside a transaction, submission waits until the transaction ends; the rollbacked flag
        // is not checked, so tasks are queued after a commit or a rollback alike.
        if (TX.inTX()) {
            TX.addCommitListener(new CommitListener() {
                @Override
                public void onEnded(boolean rollbacked) {
                    doBalanceCalculationAsync(param, rc, oc);
                }
            });
        } else {
            doBalanceCalculationAsync(param, rc, oc);
        }
    }

    void doBalanceCalculationAsync(Collection<SimpleBookVO> books, RequestContext rc, OperationContext oc) {
        if (CollectionUtils.isEmpty(books)) {
            return;
        }
        for (SimpleBookVO book : books) {
            // Each book becomes its own GovDiffBalCalcTask under task type
            // GL_GOVT_BALANCE_CALCULATED.
            ThreadService.execute(new GovDiffBalCalcTask(book), TaskType.GL_GOVT_BALANCE_CALCULATED, rc, oc);
        }
    }

    @Override
    public GovDiffBalanceLogRecorder getLogRecorder(String operation) {
        return new GovDiffBalanceLogRecorder(operation);
    }

    @Override
    public void deleteCalculatedLogOnClosing(long orgId, long bookTypeId, long closingPeriodId) {
        // The number of periods to step back is read from a bill parameter and defaults to 2.
        int count = BillParamUtil.getIntegerValue("83bfebc8000017ac", "fi.gl.reserve.balancelog.size", 2);
        DynamicObject period = GLUtil.getPreviousPeriod(closingPeriodId, count);
        // When GLUtil finds no such earlier period, no logs are deleted.
        if (Objects.nonNull(period)) {
            GLServiceFactory.getService(IGovDiffBalanceDAO.class).deleteCalculatedLogBeforeSpecifiedPeriod(orgId,
                    bookTypeId, period.getLong("id"));
        }
    }

    @Override
    public void recalculate(long orgId, long bookTypeId, long periodId) {
        // The same lock key as forceRecalculate, so the two cannot run together for one org and
        // book type.
        Lock.tryLock(orgId, bookTypeId, LockKey.GovDiffBalCalc, () -> {
            GovDiffBalanceCalculator balanceCalculator = new GovDiffBalanceCalculator();
            int count;
            // 重算逻辑：该账簿所有未计算日志全部重新计算
            do {
                // 每次循环需加新事务
                try (TXHandle txh = TX.requiresNew()) {
                    try {
                        // Each pass commits in its own transaction, and passes repeat while
                        // calculate reports more than zero, which drains every pending log before
                        // the period recalculation.
                        count = balanceCalculator.calculate(orgId, bookTypeId);
                    } catch (Exception e) {
                        // Only the failing pass rolls back; earlier passes stay committed and the
                        // exception leaves the lock body.
                        txh.markRollback();
                        throw e;
                    }
                }
            } while (count > 0);

            // 加新事务
            try (TXHandle txh = TX.requiresNew()) {
                try {
                    // Runs only after the loop above has returned zero, so pending logs are
                    // already applied.
                    balanceCalculator.recalculate(orgId, bookTypeId, periodId);
                } catch (Exception e) {
                    txh.markRollback();
                    throw e;
                }
            }
        });
    }

    @Override
    public void forceRecalculate(long orgId, long bookTypeId) {
        Lock.tryLock(orgId, bookTypeId, LockKey.GovDiffBalCalc, () -> {
            IGovDiffBalanceDAO dao = GLServiceFactory.getService(IGovDiffBalanceDAO.class);
            try (TXHandle txh = TX.requiresNew()) {
                try {
                    // Resetting logs and deleting balances share one transaction, so they commit
                    // or roll back together.
                    dao.updateBalanceLog(orgId, bookTypeId);
                    dao.deleteBalance(orgId, bookTypeId);
                } catch (Exception e) {
                    txh.markRollback();
                    throw e;
                }
            }
            // 从账簿启用期间重新累计计算各期余额
            AccountBookInfo book = AccSysUtil.getBookFromAccSys(orgId, bookTypeId);
            // The three early returns come after the reset has committed, so a missing book, a
            // zero start period or no detail data leaves the book with no balances.
            if (book == null) {
                return;
            }
            // 获取账簿启用期间
            long startPeriodId = book.getStartPeriodId();
            if (startPeriodId == 0) {
                return;
            }
            // 获取明细数据中的最晚会计期间
            long detailDataMaxPeriodId = dao.getDetailDataMaxPeriodId(orgId, bookTypeId);
            if (detailDataMaxPeriodId == 0) {
                return;
            }
            // 获取账簿启用期间与明细数据最晚会计期间之间的所有会计期间
            List<Long> periodIds = PeriodUtil.getPeriodIds(startPeriodId, detailDataMaxPeriodId);
            // 期间按时间顺序排序
            periodIds.sort(Comparator.naturalOrder());
            // Periods are recalculated in ascending id order, one transaction each; a failure
            // stops the loop and keeps the periods already done.
            if (CollectionUtils.isNotEmpty(periodIds)) {
                GovDiffBalanceCalculator balanceCalculator = new GovDiffBalanceCalculator();
                for (Long periodId : periodIds) {
                    try (TXHandle txh = TX.requiresNew()) {
                        try {
                            balanceCalculator.recalculate(orgId, bookTypeId, periodId);
                        } catch (Exception e) {
                            txh.markRollback();
                            throw e;
                        }
                    }
                }
            }
        });
    }
}
