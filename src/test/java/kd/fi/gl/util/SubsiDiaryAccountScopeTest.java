/*
 * Tests how SubsiDiaryHelper picks accounts and dimension columns for assist-dimension reports on
 * report/scope.sql and balance.sql. Each test builds its filter through the helper below, which
 * always adds the customer dimension f0701 first and then any other dimensions it is given. A test
 * may restart the Host with an extra script to change which accounts count.
 */
package kd.fi.gl.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** The accounts and dimension columns of assist-dimension reports, on report/scope.sql and balance.sql. */
class SubsiDiaryAccountScopeTest {

    /**
     * The end period of every filter here, 2025-02 according to the filter helper's comment, which
     * is also passed as the period argument.
     */
    private static final long P3 = 120250002L;

    @BeforeEach
    void load() {
        // Each test starts from these two scripts. The second test restarts with a third script
        // added.
        Host.start("src/test/resources/report/scope.sql", "src/test/resources/report/balance.sql");
    }

    /** Org 3, 2025-01..02, accounts below 1122, the customer dimension and the given others. */
    private static FilterInfo filter(String... flexFields) {
        FilterInfo filter = new FilterInfo();
        filter.addFilterItem("org", BusinessDataServiceHelper.loadSingle(3L, "bos_org"));
        filter.addFilterItem("accounttable", 1L);
        filter.addFilterItem("startperiod", 120250001L);
        filter.addFilterItem("endperiod", P3);
        DynamicObjectCollection accounts = new DynamicObjectCollection();
        accounts.add(BusinessDataServiceHelper.loadSingle(1122L, "bd_accountview"));
        filter.addFilterItem("account", accounts);
        // The customer dimension is always the first item, so the columns and the account choice
        // always include it. The empty value sets name no particular values.
        filter.getFlexFilterItems().add(new FilterItemInfo("f0701", new HashSet<>(), "in"));
        Arrays.stream(flexFields).forEach(f -> filter.getFlexFilterItems().add(new FilterItemInfo(f, new HashSet<>(), "in")));
        return filter;
    }

    private static Set<Long> ids(long... ids) {
        return Arrays.stream(ids).boxed().collect(Collectors.toSet());
    }

    @Test
    void accountsAndColumnsOfTheChosenDimensions() {
        List<Long> south = Collections.singletonList(3L);
        // For org 3 and account table 1, the accounts below 1122 that use the customer dimension
        // are 11220101, 1122022 and 112202.
        assertEquals(ids(11220101, 1122022, 112202), SubsiDiaryHelper.getAcctIdsForAux(filter(), south, 1L, P3));
        // Asking for master ids drops 1122022 and leaves 11220101 and 112202.
        assertEquals(ids(11220101, 112202), SubsiDiaryHelper.getAcctMasterIdsForAux(filter(), south, 1L, P3));
        // Adding f0702 narrows the choice to 1122022 and 112202.
        assertEquals(ids(1122022, 112202), new HashSet<>(Arrays.asList(SubsiDiaryHelper.getAcctIDs(filter("f0702")))));
        List<AbstractReportColumn> columns = new ArrayList<>();
        SubsiDiaryHelper.createAccountancyTypeColumns(columns, filter("f0702"));
        // The first dimension yields two columns, its number and itself, and f0702 yields one, all
        // in filter order.
        assertEquals(Arrays.asList("f0701.number", "f0701", "f0702"),
                columns.stream().map(c -> ((ReportColumn) c).getFieldKey()).collect(Collectors.toList()));
    }

    @Test
    void withTheNewAccountFilterOnlyAccountsWithBalancesCount() {
        // The third script changes the account filter, so fewer accounts qualify.
        Host.start("src/test/resources/report/scope.sql", "src/test/resources/report/balance.sql",
                "src/test/resources/report/balance-newfilter.sql");
        // Of the three accounts, only 11220101 remains.
        assertEquals(ids(11220101), SubsiDiaryHelper.getAcctIdsForAux(filter(), Collections.singletonList(3L), 1L, P3));
    }
}
