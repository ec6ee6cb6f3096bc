/*
 * Calculates government-accounting difference balances for one book, then for any other books that
 * still have uncalculated logs. run handles the given book first and only then looks for remaining
 * books. Work on a single book runs inside a lock keyed by org, book type and
 * LockKey.GovDiffBalCalc. The sweep over the remaining books runs under one distributed lock name
 * shared by every task.
 */
package kd.fi.gl.balcal.govt;

import java.util.Optional;
import java.util.concurrent.TimeUnit;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.fi.bd.logger.ExtLogFactory;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.business.vo.book.SimpleBookVO;
import kd.fi.gl.interfaces.dao.govt.IGovDiffBalanceDAO;
import kd.fi.gl.interfaces.service.lock.ILockService;
import kd.fi.gl.lock.Lock;
import kd.fi.gl.lock.LockKey;

public class GovDiffBalCalcTask implements Runnable {
    private static final Log LOG = ExtLogFactory.getLog(GovDiffBalCalcTask.class, "GovDiffBalCalc_");

    private final SimpleBookVO book;

    public GovDiffBalCalcTask(SimpleBookVO book) {
        this.book = book;
    }

    /**
     * A new calculator is created for each pass; the calculator has no fields, so no state carries
     * over between passes.
     */
    GovDiffBalanceCalculator getCalculator() {
        return new GovDiffBalanceCalculator();
    }

    @Override
    public void run() {
        LOG.info("thread start. ");
        try {
            // 先计算指定账簿
            calculate(book);
            // 后抢占账簿，计算余下所余账簿
            tryCalculateRemaining();
        } finally {
            LOG.info("thread end. ");
        }
    }

    void calculate(final SimpleBookVO book) {
        Lock.tryLock(book.getOrgId(), book.getBookTypeId(), LockKey.GovDiffBalCalc,
                () -> {
                    LOG.info("thread running, get lock. ");
                    int count;
                    // Repeats until a pass reads zero log rows. Each pass runs in its own
                    // requiresNew transaction, so a failure rolls back only that pass; the rethrow
                    // ends the loop.
                    do {
                        try (final TXHandle txh = TX.requiresNew()) {
                            try {
                                count = getCalculator().calculate(book.getOrgId(), book.getBookTypeId());
                                LOG.info("calculated count: {}", count);
                            } catch (Exception ex) {
                                txh.markRollback();
                                LOG.error("calculate error. ", ex);
                                throw ex;
                            }
                        }
                    } while (count > 0);
                }
        );
    }

    void tryCalculateRemaining() {
        // Only the first uncalculated book is fetched here. Every task uses the same fixed lock
        // name, so they all contend for one lock before sweeping the rest.
        final Optional<SimpleBookVO> uncalculatedBook = GLServiceFactory.getService(IGovDiffBalanceDAO.class).getFirstUncalculatedBook();
        uncalculatedBook.ifPresent(book ->
                GLServiceFactory.getService(ILockService.class)
                        .tryDLock("fi/gl/govt/balance/remaining",
                                () -> doCalculatedRemaining(book)));
    }

    /**
     * 遍历计算所有还没有计算发生额的账簿
     *
     * @param firstBook 第一个当前线程需要计算的账簿
     */
    void doCalculatedRemaining(final SimpleBookVO firstBook) {
        // Works like a queue that is re-read from the database. After each book the DAO is asked
        // again, so books that appear meanwhile are picked up, and the loop ends only when no book
        // is returned.
        Optional<SimpleBookVO> uncalculatedBook = Optional.ofNullable(firstBook);
        while (uncalculatedBook.isPresent()) {
            LOG.info("remaining calculate book: {}", uncalculatedBook.get());

            calculate(uncalculatedBook.get());

            try {
                // 暂停 500ms，为其他线程执行抢到锁提供机会
                TimeUnit.MILLISECONDS.sleep(500);
            } catch (Exception ex) {
                // A failed sleep is only logged; the loop still goes on to the next lookup.
                LOG.error("sleep error", ex);
            }

            uncalculatedBook = GLServiceFactory.getService(IGovDiffBalanceDAO.class).getFirstUncalculatedBook();
        }
    }

}
