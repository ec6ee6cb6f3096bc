/*
 * Calls the government difference balance service obtained from GLServiceFactory and checks
 * t_gl_govdiffbal and t_gl_govdiffbal_log after each path: calculation from logs, forced
 * recalculation from records, log cleanup when a period closes, and the log recorder. Work that
 * runs in the background is awaited with ThreadService.awaitSubmitted before any assertion. Three
 * tests call Host.start again with their own scripts, which replaces the book and diffbal seed
 * loaded before each test; the cleanup test confirms this by finding only its own log ids.
 */
package kd.fi.gl.balcal.govt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.ext.fi.thread.ThreadService;
import kd.fi.bd.util.PeriodUtil;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.business.vo.book.SimpleBookVO;
import kd.fi.gl.interfaces.service.govt.IGovDiffBalanceService;

/** Government difference balances from their logs. */
class GovDiffBalanceTest {

    private static final String G = "src/test/resources/govt/";

    /** The rows of the query, each its values (numbers without trailing zeros) joined by spaces. */
    private static String rows(String sql) {
        return Host.show(sql).stream().map(row -> row.values().stream()
                .map(v -> v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : String.valueOf(v))
                .collect(Collectors.joining(" "))).collect(Collectors.joining("; "));
    }

    @BeforeEach
    void start() {
        Host.start(G + "book.sql", G + "diffbal.sql");
    }

    @Test
    void theUncalculatedLogsBecomeBalanceRowsPerPeriod() throws InterruptedException {
        GLServiceFactory.getService(IGovDiffBalanceService.class).triggerBalanceCalcAsync(List.of(new SimpleBookVO(1, 1)));
        ThreadService.awaitSubmitted();

        // Item 901 sums two logs to 150 in 2025-01; 2025-02 adds -30, so its year total is 150 -
        // 30 = 120.
        assertEquals("901 120250001 120250002 150 150 2; 901 120250002 99999999999 -30 120 1; "
                + "902 120250002 99999999999 20 20 1", rows("select fdiffitemid, fperiodid, fendperiodid, famount,"
                + " fyearamount, fcount from t_gl_govdiffbal order by fdiffitemid, fperiodid"));
        assertEquals("0", rows("select count(*) from t_gl_govdiffbal_log where fcalculated = '0'"));
    }

    @Test
    void forcedRecalculationRebuildsTheBalancesFromTheRecordsAndDropsThePendingLogs() {
        Host.start(G + "book.sql", G + "records.sql", G + "diffbal.sql");
        GLServiceFactory.getService(IGovDiffBalanceService.class).forceRecalculate(1, 1);

        // Rebuilt from the records, 901 gives 80 and then 40 (year total 120), not the 150 and -30
        // that the logs hold.
        assertEquals("901 120250001 120250002 80 80 1; 901 120250002 99999999999 40 120 1; "
                + "902 120250001 99999999999 20 20 1", rows("select fdiffitemid, fperiodid, fendperiodid, famount,"
                + " fyearamount, fcount from t_gl_govdiffbal order by fdiffitemid, fperiodid"));
        assertEquals("0", rows("select count(*) from t_gl_govdiffbal_log where fcalculated = '0'"));
        // Both periods that have rows come back, together with PeriodUtil.MAX_PERIOD.
        assertEquals(Set.of(120250001L, 120250002L, PeriodUtil.MAX_PERIOD), GLServiceFactory
                .getService(IGovDiffBalanceService.class).getBizHappenedPeriodIdsSince(120250001L, List.of(1L)));
    }

    @Test
    void closingAPeriodDropsTheCalculatedLogsTwoPeriodsBack() {
        Host.start(G + "book.sql", G + "calclogs.sql");
        GLServiceFactory.getService(IGovDiffBalanceService.class).deleteCalculatedLogOnClosing(1, 1, 120250002L);
        // After closing 120250002, only id 12, still uncalculated, and id 13, calculated, remain.
        assertEquals("12 0; 13 1", rows("select fid, fcalculated from t_gl_govdiffbal_log order by fid"));
    }

    @Test
    void theRecorderLogsAddedAndDeductedVouchersAndCalculatesOnClose() throws InterruptedException {
        Host.start(G + "book.sql", G + "records.sql");
        // Try-with-resources closes the recorder, and the calculation is awaited only after that,
        // because the balances are expected to exist once the close has run.
        try (GovDiffBalanceLogRecorder recorder = GLServiceFactory.getService(IGovDiffBalanceService.class).getLogRecorder("design")) {
            recorder.add(List.of(61L, 62L));
        }
        ThreadService.awaitSubmitted();
        assertEquals("901 120250001 80 80 1; 901 120250002 40 120 1; 902 120250001 20 20 1", rows("select fdiffitemid,"
                + " fperiodid, famount, fyearamount, fcount from t_gl_govdiffbal order by fdiffitemid, fperiodid"));

        // taking voucher 61 back empties the rows of 2025-01; 2025-02 keeps its own 40 for the year
        try (GovDiffBalanceLogRecorder recorder = GLServiceFactory.getService(IGovDiffBalanceService.class).getLogRecorder("delete")) {
            // Deducting voucher 61 leaves only item 901 in 2025-02, and its year total drops from
            // 120 to its own 40.
            recorder.deduct(List.of(61L));
        }
        ThreadService.awaitSubmitted();
        assertEquals("901 120250002 40 40 1", rows("select fdiffitemid, fperiodid, famount, fyearamount, fcount"
                + " from t_gl_govdiffbal order by fdiffitemid, fperiodid"));
        // The deduction writes negative logs, -80 and -20, each with count -1, under the operation
        // name passed to getLogRecorder.
        assertEquals("-80 -1 delete; -20 -1 delete", rows("select famount, fcount, foperation from t_gl_govdiffbal_log"
                + " where fvoucherid = 61 and famount < 0 order by fdiffitemid"));
    }
}
