/*
 * Gathers balance log entries for vouchers that are added or deducted, and writes them to the
 * database in batches. Affected books are collected in a set. close writes any remaining logs and
 * then starts asynchronous balance calculation for those books, so the recorder is meant to be
 * used in try-with-resources.
 */
package kd.fi.gl.balcal.govt;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.business.vo.book.SimpleBookVO;
import kd.fi.gl.interfaces.dao.govt.IGovDiffBalanceDAO;
import kd.fi.gl.interfaces.service.govt.IGovDiffBalanceService;

public class GovDiffBalanceLogRecorder implements AutoCloseable {

    private final String operation;
    private final GovDiffBalanceLogList<GovDiffBalanceLogKey> logList = new GovDiffBalanceLogList<>();
    /**
     * 批量日志生成时，记录日志影响到的账簿信息，以备日志生成完以后，主动触发一次计算
     */
    private final Set<SimpleBookVO> books = new HashSet<>(8);

    public GovDiffBalanceLogRecorder(String operation) {
        this.operation = operation;
    }

    GovDiffBalanceLogList<GovDiffBalanceLogKey> getLogList() {
        return logList;
    }

    Set<SimpleBookVO> getBooks() {
        return books;
    }

    /**
     * 扣减凭证影响的余额日志
     *
     * @param voucherIds 凭证id
     */
    public void deduct(Collection<Long> voucherIds) {
        addBalanceLog(voucherIds, true);
    }

    /**
     * 新增凭证影响的余额日志
     *
     * @param voucherIds 凭证id
     */
    public void add(Collection<Long> voucherIds) {
        addBalanceLog(voucherIds, false);
    }

    /**
     * Each detail row becomes one log entry. Deduction negates the amount and sets the count to
     * -1; adding keeps the amount and sets the count to 1.
     */
    void addBalanceLog(Collection<Long> voucherIds, boolean negate) {
        try (DataSet dataSet = GLServiceFactory.getService(IGovDiffBalanceDAO.class).getBalanceLogDataSetWithDetail(voucherIds)) {
            for (Row row : dataSet) {
                GovDiffBalanceLogKey key = new GovDiffBalanceLogKey(
                        row.getLong("fdiffitemid"),
                        row.getLong("forgid"), row.getLong("fbooktypeid"),
                        row.getLong("fperiodid"), row.getLong("fvoucherid")
                );
                GovDiffBalanceLog log = new GovDiffBalanceLog();
                if (negate) {
                    log.setAmount(row.getBigDecimal("famount").negate());
                    log.setCount(-1);
                } else {
                    log.setAmount(row.getBigDecimal("famount"));
                    log.setCount(1);
                }
                logList.add(key, log);

                // 记录影响到的账簿信息
                books.add(new SimpleBookVO(key.getOrgId(), key.getBookTypeId()));

                // 尝试更新到数据库，防止一次事务，处理过多日志导致事务过大的问题
                tryFlush();
            }
        }
    }

    /**
     * 尝试更新到数据库，防止一次事务，处理过多日志导致事务过大的问题
     */
    void tryFlush() {
        // Writes happen only once more than 20000 entries have piled up, which keeps each insert
        // batch bounded.
        if (logList.size() > 20000) {
            flush();
        }
    }

    void flush() {
        if (!logList.isEmpty()) {
            GLServiceFactory.getService(IGovDiffBalanceDAO.class).batchInsertBalanceLog(operation, logList);
            logList.clear();
        }
    }

    @Override
    public void close() {
        // Writing the logs first means the triggered calculation can see every log this recorder
        // produced.
        try {
            // 执行最后的更新
            flush();
            // 数据全部保存后，异步触发计算
            GLServiceFactory.getService(IGovDiffBalanceService.class).triggerBalanceCalcAsync(books);
        } finally {
            // The book set is cleared even if writing or triggering fails, so a second close
            // triggers nothing for these books.
            books.clear();
        }
    }
}
