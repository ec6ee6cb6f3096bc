/*
 * Runs the cash-flow calculation on a database reseeded before each test from the cashflow
 * scripts, and compares t_gl_cashflow and t_gl_cashflowsum with expected strings built by the
 * shared rows helper. The first test calls the synchronous calculator twice and runs later.sql
 * between the runs, so its second set of assertions depends on the rows the first run left. The
 * second test bypasses the logs and rebuilds one archived period through
 * CashflowCalculator.reCalculate.
 */
package kd.fi.gl.balcal;

import static kd.fi.gl.balcal.CalculatorCFsTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/** Cash-flow logs posted into cash-flow balances and per-account summaries. */
class CashflowCalculatorTest {

    static final String C = "src/test/resources/cashflow/";

    @BeforeEach
    void start() {
        Host.start(C + "book.sql", C + "logs.sql");
    }

    /**
     * Orders by item, then currency, then period, so each key's rows read as a chain in which a
     * row's fendperiodid equals the next row's fperiodid; for example, item 101 in currency 2 runs
     * from 120240012 to 120250001.
     */
    private static String cashflow() {
        return rows("select fperiodid, fendperiodid, fcfitemid, foricurrencyid, famount, famountfor, fyearamount,"
                + " fyearamountfor, fcount from t_gl_cashflow order by fcfitemid, foricurrencyid, fperiodid");
    }

    /**
     * The correlated listagg gathers the voucher entry ids of each summary row into its last
     * field, such as 11 or 32.
     */
    private static String sums() {
        return rows("select fperiodid, faccountid, fcfitemid, fmaincfassgrpid, ftype, fdc, famount, (select listagg(fvchentryid) from"
                + " t_gl_cashflowsumentry e where e.fid = s.fid) from t_gl_cashflowsum s order by fperiodid, faccountid, fcfitemid");
    }

    @Test
    void logsBecomeCashflowBalancesAndSummaries() {
        CalculatorCFs.calculatorSync(1, 1, null, "gl_cashflow_log");
        // item 101 in CNY and USD (original USD 50 = 350), restarting its year totals in 2025; 301 supplementary
        assertEquals("120240012 99999999999 101 1 1000 1000 1000 1000 1; "
                + "120240012 120250001 101 2 350 50 350 50 1; 120250001 99999999999 101 2 210 30 210 30 1; "
                + "120250001 99999999999 102 1 200 200 200 200 1; 120240012 99999999999 301 1 1000 1000 1000 1000 1", cashflow());
        assertEquals("120240012 100201 101 0 0 1 1000 11; 120240012 100201 301 0 1 1 1000 11; 120240012 100202 101 61 0 1 350 21; "
                + "120250001 100201 102 0 0 -1 200 32; 120250001 100202 101 61 0 1 210 41", sums());

        // V5 in 2025-02 carries 2025's year totals on; V2 taken back empties and drops
        // its 2024-12 balance and summary
        DB.execute(DBRoute.of("gl"), "RUNSCRIPT FROM '" + new File(C + "later.sql").getAbsolutePath() + "'");
        CalculatorCFs.calculatorSync(1, 1, null, "gl_cashflow_log");
        // Currency 2 of item 101 now closes its 2025-01 row at 120250002, and the new 2025-02 row
        // carries the year totals on: 210 + 70 = 280 and 30 + 10 = 40.
        assertEquals("120250001 120250002 101 2 210 30 210 30 1; "
                + "120250002 99999999999 101 2 70 10 280 40 1", rows("select fperiodid, fendperiodid, fcfitemid,"
                + " foricurrencyid, famount, famountfor, fyearamount, fyearamountfor, fcount from t_gl_cashflow"
                + " where foricurrencyid = 2 order by fperiodid"));
        assertEquals("120240012 100201 101 0 0 1 1000 11; 120240012 100201 301 0 1 1 1000 11; "
                + "120250001 100201 102 0 0 -1 200 32; 120250001 100202 101 61 0 1 210 41; 120250002 100202 101 61 0 1 70 51", sums());
        // Only one fcalculated value, 1, remains, so all seven logs from both runs were consumed.
        assertEquals("1 7", rows("select fcalculated, count(*) from t_gl_cashflow_log group by fcalculated"));
    }

    @Test
    void anArchivedPeriodKeepsItsProfitRowsWhenRebuilt() {
        // 2024-12's vouchers moved to the archive tables; 301 the profit item, revenue 6001 a profit account
        DB.execute(DBRoute.of("gl"), "RUNSCRIPT FROM '" + new File(C + "calc.sql").getAbsolutePath() + "'");
        DB.execute(DBRoute.of("sys"), "insert into t_xdb_archivedperiod (ftable, fperiodid) values ('t_gl_voucher', 120240012)");
        DB.execute(DBRoute.of("gl"), "update t_gl_cashflowitem set fisprefit = '1' where fid = 301");
        // Called for period 120240012 alone, after the archive marker and the profit flag are
        // written, so the rebuild sees both.
        new CashflowCalculator().reCalculate(1, 1, 120240012L);
        // V1's revenue credit of 1000 goes to 301 in the base currency beside its supplementary 1000
        assertEquals("301 1 1000 1000; 301 0 1000 0", rows("select fcfitemid, foricurrencyid, famount, famountfor"
                + " from t_gl_cashflow where fperiodid = 120240012 and fcfitemid = 301 order by foricurrencyid desc"));
    }
}
