package kd.fi.gl.balcal.repair;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.exception.KDBizException;

/** Balances rebuilt from the vouchers for a set of assist groups. */
class BalanceRepairServiceTest {

    private static final String B = "src/test/resources/balance/";

    /** The rows of the query, each its values (numbers without trailing zeros) joined by spaces. */
    private static String rows(String sql) {
        return Host.show(sql).stream().map(row -> row.values().stream()
                .map(v -> v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : String.valueOf(v))
                .collect(Collectors.joining(" "))).collect(Collectors.joining("; "));
    }

    @Test
    void theBalancesOfTheAssistGroupsAreRebuiltOverThePeriods() {
        // V4 of 2024-12 got USD 5 more on bank USD and on customer A (group 51) after posting
        Host.start(B + "book.sql", B + "v7.sql", B + "v4b.sql", B + "balances.sql");
        new BalanceRepairService().reCalculateByAssist(1, 1, Set.of(51L), 120240011L, 120250001L);

        assertEquals("120240012 700 385 315 2; 120250001 315 210 105 1", rows("select fperiodid, fbeginlocal,"
                + " fcreditlocal, fendlocal, fcount from t_gl_balance where faccountid = 1122 and fassgrpid = 51"
                + " and fperiodid > 120240011 order by fperiodid"));
        // the account's row sums both customers; bank USD has no assist group and is left as it was
        assertEquals("315 140 210 245 2", rows("select fbeginlocal, fdebitlocal, fcreditlocal, fendlocal, fcount"
                + " from t_gl_acctbalance where faccountid = 1122 and fperiodid = 120250001"));
        assertEquals("350", rows("select fendlocal from t_gl_balance where faccountid = 100202 and fperiodid = 120240012"));

        assertThrows(KDBizException.class, () -> new BalanceRepairService().reCalculateByAssist(1, 1,
                Collections.emptySet(), 120240011L, 120250001L), "an empty set of assist groups");
    }

    @Test
    void aBookWithAnExtraLocalCurrencyIsRebuiltInBoth() {
        Host.start(B + "book.sql", B + "local2.sql", B + "v7.sql", B + "v4b.sql", B + "balances.sql");
        new BalanceRepairService().reCalculateByAssist(1, 1, Set.of(51L), 120240011L, 120250001L);

        // the local2 amounts are the local ones x 1.1
        assertEquals("120240012 700 385 315 770 423.5 346.5; 120250001 315 210 105 346.5 231 115.5", rows("select"
                + " fperiodid, fbeginlocal, fcreditlocal, fendlocal, fbeginlocal2, fcreditlocal2, fendlocal2 from t_gl_balance"
                + " where faccountid = 1122 and fassgrpid = 51 and fperiodid > 120240011 order by fperiodid"));
        assertEquals("245 154 231 269.5", rows("select fendlocal, fdebitlocal2, fcreditlocal2, fendlocal2"
                + " from t_gl_acctbalance where faccountid = 1122 and fperiodid = 120250001"));
    }
}
