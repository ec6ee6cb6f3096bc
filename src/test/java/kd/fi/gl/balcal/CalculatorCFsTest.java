package kd.fi.gl.balcal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.ext.fi.thread.ThreadService;

/** Balance logs posted into balances, and a period rebuilt from its vouchers at closing. */
class CalculatorCFsTest {

    private static final String B = "src/test/resources/balance/";
    private static final long NOV = 120240011L;
    private static final long DEC = 120240012L;
    private static final long JAN = 120250001L;

    /** The rows of the query, each its values (numbers without trailing zeros) joined by spaces. */
    static String rows(String sql) {
        return Host.show(sql).stream().map(row -> row.values().stream()
                .map(v -> v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : String.valueOf(v))
                .collect(Collectors.joining(" "))).collect(Collectors.joining("; "));
    }

    private static String balance(String table, long accountId) {
        return rows("select fperiodid, fendperiodid, fbeginlocal, fdebitlocal, fcreditlocal, fyeardebitlocal, fyearcreditlocal,"
                + " fendlocal, fendfor, fendqty, fendlocal2, fcount from " + table + " where faccountid = " + accountId
                + " order by fperiodid");
    }

    @Test
    void logsOfVouchersBecomeBalancesInTheBackground() throws InterruptedException {
        Host.start(B + "book.sql", B + "local2.sql", B + "v7.sql", B + "logs.sql");
        CalculatorCFs.calculator(1, 1, null, "gl_balance_log", false);
        ThreadService.awaitSubmitted();

        // bank CNY: year totals restart in 2025, each row ends where the next begins
        assertEquals(NOV + " " + DEC + " 0 1000 0 1000 0 1000 1000 0 1100 1; "
                + DEC + " " + JAN + " 1000 0 500 1000 500 500 500 0 550 1; "
                + JAN + " 99999999999 500 200 0 200 0 700 700 0 770 1", balance("t_gl_balance", 100201));
        assertEquals(DEC + " " + JAN + " 0 500 0 500 0 500 500 10 550 1; "
                + JAN + " 99999999999 500 0 200 0 200 300 300 6 330 1", balance("t_gl_balance", 1405), "quantities");
        // receivable in USD: customers A (projects 701, 702 = master 700) and B summed per account
        assertEquals("51 700 20 140 1; 52 700 20 140 1", rows("select fassgrpid, fcomassist1id, fendfor, fendlocal,"
                + " fcount from t_gl_balance where faccountid = 1122 and fperiodid = " + JAN + " order by fassgrpid"));
        assertEquals(JAN + " 99999999999 350 140 210 140 210 280 40 0 308 2",
                balance("t_gl_acctbalance", 1122).split("; ")[2]);
        assertEquals("1 14", rows("select fcalculated, count(*) from t_gl_balance_log group by fcalculated"));
    }

    @Test
    void aLateVoucherIsCarriedIntoTheLaterPeriods() {
        Host.start(B + "book.sql", B + "local2.sql", B + "v7.sql", B + "balances.sql", B + "late.sql");
        CalculatorCFs.calculatorSync(1, 1, null, "gl_balance_log");

        // 100 more credit in 2024-11: begin and end move on, the year total only within 2024
        assertEquals(NOV + " " + DEC + " 0 1000 100 1000 100 900 900 0 990 2; "
                + DEC + " " + JAN + " 900 0 500 1000 600 400 400 0 440 1; "
                + JAN + " 99999999999 400 200 0 200 0 600 600 0 660 1", balance("t_gl_balance", 100201));
        // goods had no row in 2024-11: one is put before the 2024-12 row
        assertEquals(NOV + " " + DEC + " 0 100 0 100 0 100 100 2 110 1; "
                + DEC + " " + JAN + " 100 500 0 600 0 600 600 12 660 1; "
                + JAN + " 99999999999 600 0 200 0 200 400 400 8 440 1", balance("t_gl_acctbalance", 1405));
    }

    @Test
    void closingAPeriodRebuildsItFromItsVouchers() throws InterruptedException {
        // V4 of 2024-12 got USD 5 more after posting; keep 1 period of logs, give every key a row
        Host.start(B + "book.sql", B + "local2.sql", B + "v7.sql", B + "v4b.sql", B + "balances.sql", B + "close.sql");
        CalculatorCFs.calculator(1, 1, DEC, "gl_balance_log", true);
        ThreadService.awaitSubmitted();

        assertEquals(DEC + " " + JAN + " 0 385 0 385 0 385 55 0 423.5 2; "
                + JAN + " 99999999999 385 210 0 210 0 595 85 0 654.5 1", balance("t_gl_balance", 100202));
        String[] receivable = balance("t_gl_acctbalance", 1122).split("; ");
        assertEquals(DEC + " " + JAN + " 700 0 385 700 385 315 45 0 346.5 2", receivable[1]);
        assertEquals(JAN + " 99999999999 315 140 210 140 210 245 35 0 269.5 2", receivable[2]);
        // revenue had no 2024-12 row: it gets one that carries the balance and the year's totals
        assertEquals(DEC + " " + JAN + " -1700 0 0 0 1700 -1700 -1700 0 -1870 0", balance("t_gl_balance", 6001).split("; ")[1]);
        assertEquals(DEC + " 4; " + JAN + " 6", rows("select fperiodid, count(*) from t_gl_balance_log group by fperiodid order by 1"));
    }
}
