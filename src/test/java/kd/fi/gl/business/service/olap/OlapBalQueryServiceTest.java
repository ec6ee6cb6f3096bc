/*
 * Checks balance reads through the OLAP store, after a book and its balances are loaded.
 * getBalanceByOlap is asked for org 1, period 120250001 only, currency 0, and accounts given both
 * by number and by master id. Leaf balances are summed into their parents. The returned DataSet
 * carries the requested fields plus accountnum and accountid, and try-with-resources closes it. A
 * last query counts the rows the store holds.
 */
package kd.fi.gl.business.service.olap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.interfaces.service.olap.IBalanceService;
import kd.fi.gl.interfaces.service.olap.OlapBalQueryParam;

/** Balances of the OLAP store (synced from the balances) summed up the account tree. */
class OlapBalQueryServiceTest {

    @Test
    void theBalancesOfThePeriodAreSummedUpTheAccountTree() {
        // Loaded inside the test because the class has no @BeforeEach.
        Host.start("src/test/resources/balance/book.sql", "src/test/resources/balance/balances.sql");
        OlapBalQueryParam param = new OlapBalQueryParam();
        param.getCurrencyIds().add(0L);
        // 6001 appears only in the master-id filter, not in the number list, and it gives no row.
        param.getSpecialAccountNum().addAll(Arrays.asList("1002", "100201", "100202", "1122"));
        param.getAcctMIdFilterVal().addAll(Arrays.asList(100201L, 100202L, 1122L, 6001L));

        List<String> rows = new ArrayList<>();
        try (DataSet balances = GLServiceFactory.getService(IBalanceService.class).getBalanceByOlap(
                "org, account, beginlocal, debitlocal, creditlocal, endlocal", new Long[] {1L}, 1, 1, 120250001, 120250001,
                param)) {
            // The two extra fields come after the six requested ones.
            assertEquals("[org, account, beginlocal, debitlocal, creditlocal, endlocal, accountnum, accountid]",
                    Arrays.toString(balances.getRowMeta().getFieldNames()));
            for (Row row : balances) {
                StringBuilder text = new StringBuilder(row.getString("account"));
                // Columns 2 to 5 are the four amounts. stripTrailingZeros and toPlainString turn a
                // value such as 850.00 into "850" for the comparison.
                for (int i = 2; i < 6; i++) {
                    text.append(' ').append(row.getBigDecimal(i).stripTrailingZeros().toPlainString());
                }
                // For 1002 the parent row sums its leaves: begin 500 + 350 = 850, debit 200 + 210
                // = 410, end 700 + 560 = 1260. Each row also keeps begin + debit − credit = end,
                // for example 350 + 140 − 210 = 280 for 1122, whose accountid 11222 differs from
                // its number.
                rows.add(text.append(' ').append(row.get("accountnum")).append(' ').append(row.get("accountid")).toString());
            }
        }
        // bank 1002 = its two leaves; revenue 6001 is not asked for
        assertEquals("[1002 850 410 0 1260 1002 1002, 1002_100201 500 200 0 700 100201 100201,"
                + " 1002_100202 350 210 0 560 100202 100202, 1122 350 140 210 280 1122 11222]", rows.toString());
        // Thirteen rows in t_gl_olapbal against four returned, so the query filters the store
        // rather than returning all of it.
        assertEquals(13L, Host.show("select count(*) n from t_gl_olapbal").get(0).get("n"), "the store holds the balances");
    }
}
