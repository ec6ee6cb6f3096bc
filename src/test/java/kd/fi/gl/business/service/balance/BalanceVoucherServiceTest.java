/*
 * Seeds a book that has a second local currency, together with its balances, then checks
 * IBalanceVoucherService and IncrementalBalanceUpdateTask. The iterator reports differences from
 * the vouchers; these are written as logs with operation recalculate. The background calculation
 * that consumes those logs is awaited with ThreadService.awaitSubmitted before the tables are
 * read. The first test goes from differences to updated balances and an empty iterator; the second
 * stops the task after its first period.
 */
package kd.fi.gl.business.service.balance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.context.RequestContext;
import kd.bos.ext.fi.thread.ThreadService;
import kd.fi.gl.balcal.BalanceKey;
import kd.fi.gl.balcal.BalanceLog;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.business.vo.book.SimpleBookVO;
import kd.fi.gl.interfaces.service.balance.IBalanceVoucherService;

/**
 * Balances checked against the vouchers and brought back in line through "recalculate"
 * logs, by the service and by the scheduled task. V7 (2025-01) was removed after its balances.
 */
class BalanceVoucherServiceTest {

    private static final String B = "src/test/resources/balance/";
    private static final long JAN = 120250001L;

    @BeforeEach
    void load() {
        Host.start(B + "book.sql", B + "local2.sql", B + "balances.sql");
    }

    /** The rows of the query, each its values (numbers without trailing zeros) joined by spaces. */
    private static String rows(String sql) {
        return Host.show(sql).stream().map(row -> row.values().stream()
                .map(v -> v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : String.valueOf(v))
                .collect(Collectors.joining(" "))).collect(Collectors.joining("; "));
    }

    @Test
    void differencesFromTheVouchersAreLoggedAndCalculated() throws InterruptedException {
        IBalanceVoucherService service = GLServiceFactory.getService(IBalanceVoucherService.class);
        List<String> differences = new ArrayList<>();
        // Try-with-resources closes the iterator, here and again after the update.
        try (IBalanceVoucherDifferenceIter iter = service.getBalanceVoucherDifferenceIter(1, 1, JAN)) {
            iter.forEachRemaining(d -> {
                BalanceLog log = (BalanceLog) d.getDifference();
                differences.add(d.getCompareResult() + " " + ((BalanceKey) d.getKey()).getAccountId() + " "
                        + log.getDebitLocal().stripTrailingZeros().toPlainString() + " "
                        + log.getCreditLocal().stripTrailingZeros().toPlainString() + " " + log.getCount());
            });
        }
        // Both keys compare as -1, and each difference backs out 210 with count -1: as a credit on
        // account 1122 and as a debit on bank 100202.
        assertEquals("[-1 1122 0 -210 -1, -1 100202 -210 0 -1]", differences.toString(), "balances without vouchers");

        // The empty anonymous class compiles only because the handler interface has no abstract
        // method left to implement.
        service.incrementalUpdateBalance(1, 1, Collections.singletonList(JAN), new IBalanceUpdatePeriodHandler() {
        });
        ThreadService.awaitSubmitted();

        // Each recalculate log holds -210 in local currency and -231 = -210 x 1.1 in the second
        // local currency, and is marked calculated.
        assertEquals("1122 51 -210 -231 1; 100202 0 -210 -231 1", rows("select faccountid, fassgrpid, fdebitlocal + fcreditlocal l,"
                + " fdebitlocal2 + fcreditlocal2 l2, fcalculated from t_gl_balance_log where foperation = 'recalculate'"
                + " order by faccountid"));
        // With the 210 credit gone, customer group 51 ends 2025-01 at its begin of 350, which is
        // 385 in the second local currency, with count 0.
        assertEquals("350 0 0 350 385 0", rows("select fbeginlocal, fdebitlocal, fcreditlocal, fendlocal, fendlocal2, fcount"
                + " from t_gl_balance where faccountid = 1122 and fassgrpid = 51 and fperiodid = " + JAN));
        try (IBalanceVoucherDifferenceIter iter = service.getBalanceVoucherDifferenceIter(1, 1, JAN)) {
            assertFalse(iter.hasNext(), "in line with the vouchers");
        }
        // No calculation is reported as running for the period once the submitted work is done.
        assertFalse(service.getCalculatingInfo(1, 1, JAN).isPresent(), "no period is being calculated any more");
    }

    @Test
    void theTaskReportsProgressAndStopsBetweenPeriods() throws InterruptedException {
        List<String> progress = new ArrayList<>();
        IncrementalBalanceUpdateTask task = new IncrementalBalanceUpdateTask() {
            @Override
            public void feedbackProgress(int percent, String desc, Map<String, Object> customData) {
                progress.add(percent + " " + desc);
            }

            // Reports a stop once the halfway message for the first of two periods is in the list,
            // so the second period is never checked.
            @Override
            public boolean isStop() {
                // the user stops the job once the first period is done
                return progress.contains("50 update 1/2.");
            }
        };
        IncrementalBalanceUpdateTask.IncUpdBalanceParam param = new IncrementalBalanceUpdateTask.IncUpdBalanceParam();
        param.setBooks(Collections.singletonList(new SimpleBookVO(1, 1)));
        param.setPeriodIds(List.of(JAN, 120240012L));
        // The task reads its parameter from the map under IncUpdBalanceParam, as the serialized
        // string.
        task.execute(RequestContext.get(), Map.of("IncUpdBalanceParam", param.toSerializedString()));
        ThreadService.awaitSubmitted();

        // After the start message, the pair of halfway and stop messages is expected twice.
        assertEquals("[1 update start., 50 update 1/2., 100 update stop by user, already finish 1., 50 update 1/2.,"
                + " 100 update stop by user, already finish 1.]", progress.toString());
        // The first recalculate log belongs to 2025-01, and at least one more row follows, since
        // the string must continue after JAN and a semicolon.
        assertTrue(rows("select fperiodid from t_gl_balance_log where foperation = 'recalculate'").startsWith(JAN + ";"),
                "2025-01 brought in line, 2024-12 not checked");
    }
}
