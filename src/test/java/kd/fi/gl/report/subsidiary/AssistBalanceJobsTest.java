/*
 * Checks the balances that AssistBalanceQuery and SubsiDiaryHelper.getBalance give for org 2 over
 * two periods, grouped by assist-dimension combination. Each result set is turned by text into one
 * "account/group: begin debit credit end" string per row and compared in order.
 */
package kd.fi.gl.report.subsidiary;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.bd.service.balance.QueryParam;
import kd.fi.gl.util.SubsiDiaryHelper;

/** Balances by assist dimensions, on report/scope.sql and balance.sql (org 2, 2025-01..02). */
class AssistBalanceJobsTest {

    @BeforeEach
    void load() {
        Host.start("src/test/resources/report/scope.sql", "src/test/resources/report/balance.sql");
    }

    /**
     * The customer values go into flex item f0701 under "in" as a set, so their order and repeats
     * don't matter, and a call with none gives an empty set.
     */
    private static FilterInfo filter(Object... customers) {
        FilterInfo filter = new FilterInfo();
        filter.addFilterItem("org", BusinessDataServiceHelper.loadSingle(2L, "bos_org"));
        filter.addFilterItem("booktype", 1L);
        filter.addFilterItem("accounttable", 1L);
        filter.addFilterItem("startperiod", 120250001L);
        filter.addFilterItem("endperiod", 120250002L);
        filter.addFilterItem("currency", "basecurrency");
        filter.getFlexFilterItems().add(new FilterItemInfo("f0701", new HashSet<>(Arrays.asList(customers)), "in"));
        return filter;
    }

    /** account/group: begin debit credit end, each row. */
    private static List<String> text(DataSet balances) {
        List<String> rows = new ArrayList<>();
        for (Row row : balances) {
            // intValue drops fractions, so 1200.50 would read 1200.
            rows.add(row.getLong("account") + "/" + row.getLong("assgrp") + ": " + row.getBigDecimal("beginlocal").intValue()
                    + " " + row.getBigDecimal("debitlocal").intValue() + " " + row.getBigDecimal("creditlocal").intValue()
                    + " " + row.getBigDecimal("endlocal").intValue());
        }
        return rows;
    }

    /**
     * text reads each of these six fields by name, so the two must agree.
     */
    private static final String SELECT = "account, assgrp, beginlocal, debitlocal, creditlocal, endlocal";

    @Test
    void balancesOfTheChosenDimensionValues() {
        DataSet alpha = new AssistBalanceQuery(filter(801L)).query(new QueryParam(), SELECT, "assval");
        assertEquals(Arrays.asList("11220101/51: 1200 0 0 1200", "112202/53: 0 200 0 200"), text(alpha));
        // With no customer chosen, the explicit group ids pick the rows: 51 as for customer 801,
        // and 52, where a debit of 800 less a credit of 400 ends at 400.
        DataSet groups = SubsiDiaryHelper.getBalance(filter(), SELECT, Arrays.asList(51L, 52L));
        assertEquals(Arrays.asList("11220101/51: 1200 0 0 1200", "11220101/52: 0 800 400 400"), text(groups));
    }

    @Test
    void theEmptyValueSelectsBalancesWithoutTheDimension() {
        // Value 0 picks only rows of group 0, the balances kept without the dimension.
        AssistBalanceQuery query = new AssistBalanceQuery(filter(0L));
        List<String> none = Arrays.asList("112202/0: 100 0 0 100", "11220102/0: 0 150 0 150", "1002/0: 300 400 0 700",
                "6001/0: -600 0 1150 -1750");
        assertEquals(none, text(query.query(new QueryParam(), SELECT)));
        // The same query object gives the same rows a second time.
        assertEquals(none, text(query.query(new QueryParam(), SELECT)), "the same query asked again");
    }

    @Test
    void theEmptyValueWithACustomerSelectsBalancesOfBoth() {
        // 0 and 801 together give the union of the two sets above: 801's groups 51 and 53 and the
        // four group-0 rows, in the order shown.
        DataSet both = new AssistBalanceQuery(filter(0L, 801L)).query(new QueryParam(), SELECT);
        assertEquals(Arrays.asList("11220101/51: 1200 0 0 1200", "112202/0: 100 0 0 100", "112202/53: 0 200 0 200",
                "11220102/0: 0 150 0 150", "1002/0: 300 400 0 700", "6001/0: -600 0 1150 -1750"), text(both));
    }
}
