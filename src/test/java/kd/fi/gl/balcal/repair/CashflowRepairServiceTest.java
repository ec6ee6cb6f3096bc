package kd.fi.gl.balcal.repair;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.fi.gl.balcal.CalculatorCFs;

/** The cash-flow balances of an assist group rebuilt from the vouchers over a period range. */
class CashflowRepairServiceTest {

    /** The rows of the query, each its values (numbers without trailing zeros) joined by spaces. */
    static String rows(String sql) {
        return Host.show(sql).stream().map(row -> row.values().stream()
                .map(v -> v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : String.valueOf(v))
                .collect(Collectors.joining(" "))).collect(Collectors.joining("; "));
    }

    @Test
    void balancesOfTheAssistGroupAreRebuiltFromVouchers() {
        Host.start("src/test/resources/cashflow/book.sql", "src/test/resources/cashflow/logs.sql");
        CalculatorCFs.calculatorSync(1, 1, null, "gl_cashflow_log");
        // V4's USD receipt changed to USD 40 = 280 after posting, its balance not updated
        DB.execute(DBRoute.of("gl"), "update t_gl_voucherentry set fmaincfamount = 280, fmaincforiamount = 40 where fentryid = 41");

        new CashflowRepairService().reCalculateByAssist(1, 1, Set.of(61L), 120240012L, 120250001L);
        assertEquals("120240012 101 61 350 50 350 50 1; 120250001 101 61 280 40 280 40 1; 120240012 101 0 1000 1000 1000 1000 1; "
                + "120250001 102 0 200 200 200 200 1; 120240012 301 0 1000 1000 1000 1000 1", rows("select fperiodid, fcfitemid, fassgrpid, famount, famountfor,"
                + " fyearamount, fyearamountfor, fcount from t_gl_cashflow order by fassgrpid desc, fcfitemid, fperiodid"));
    }

    @Test
    void anArchivedPeriodIsRebuiltWithItsCurrenciesAndProfitRows() {
        Host.start("src/test/resources/cashflow/book.sql", "src/test/resources/cashflow/logs.sql", "src/test/resources/cashflow/calc.sql");
        // 2025-01's vouchers moved to the archive tables; V4's receipt changed to USD 40 = 280 and credited to
        // revenue 6001 (a profit account) under customer A, 301 being the profit item
        DB.execute(DBRoute.of("sys"), "insert into t_xdb_archivedperiod (ftable, fperiodid) values ('t_gl_voucher', 120250001)");
        DB.execute(DBRoute.of("gl"), "update t_gl_cashflowitem set fisprefit = '1' where fid = 301");
        DB.execute(DBRoute.of("gl"), "update t_gl_voucherentry set fmaincfamount = 280, fmaincforiamount = 40 where fentryid = 41");
        DB.execute(DBRoute.of("gl"), "update t_gl_voucherentry set faccountid = 6001, fassgrpid = 61 where fentryid = 42");

        new CashflowRepairService().reCalculateByAssist(1, 1, Set.of(61L), 120250001L, 120250001L);
        assertEquals("101 61 1 2 280 40; 301 0 1 0 210 0", rows("select fcfitemid, fassgrpid, fcurrencyid, foricurrencyid,"
                + " famount, famountfor from t_gl_cashflow where fperiodid = 120250001 order by fcfitemid"));
    }
}
