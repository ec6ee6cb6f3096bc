/*
 * Each test loads the ledger data and runs LimitSizeDimVchQuery built from a currency and
 * account-table filter. It gets back a tuple of data set and count. Filters on org, book type and
 * period range let the query take entries by balance counts up to the limit, and the count is what
 * it took. With a billstatus filter, the count is -1 and every matching entry comes back in the
 * asked order.
 */
package kd.fi.gl.voucher.dimquery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.Tuple;
import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;

/** Report voucher queries limited by the voucher counts of the balance, or batched for custom filters. */
class DimVchQueryTest {

    private static final String LEDGER = "src/test/resources/report/utils-ledger.sql";
    /**
     * The alias entryid is the name rows reads each entry id by.
     */
    private static final String SELECT = "billno, entries.id entryid";

    @BeforeEach
    void load() {
        Host.start(LEDGER);
    }

    /**
     * The currency item is "basecurrency" or "allcurrency"; account table 1 is fixed.
     */
    private static LimitSizeDimVchQuery query(String currency) {
        FilterInfo filter = new FilterInfo();
        filter.addFilterItem("currency", currency);
        filter.addFilterItem("accounttable", 1L);
        return new LimitSizeDimVchQuery(filter);
    }

    /**
     * Flattens each row to "billno entryid" so lists of rows compare as strings.
     */
    private static List<String> rows(DataSet dataSet) {
        List<String> rows = new ArrayList<>();
        for (Row row : dataSet) {
            rows.add(row.getString("billno") + " " + row.getLong("entryid"));
        }
        return rows;
    }

    @Test
    void vouchersAreTakenByTheBalanceCountsUpToTheLimit() {
        QFilter[] filters = {new QFilter("org", "in", List.of(2L, 3L)), new QFilter("booktype", "=", 1L),
            new QFilter("period", ">=", 120240012L), new QFilter("period", "<=", 120250002L)};
        // org 2 counts 2, 4 and 2 entries in 2024-12..2025-02: its first two periods fit in 7, and one
        // entry of 2025-02 makes up the rest
        Tuple<DataSet, Integer> seven = query("basecurrency").query(filters, SELECT, null, 7);
        assertEquals(7, seven.item2);
        List<String> rows = rows(seven.item1);
        rows.sort(null);
        assertEquals(List.of("V201 2011", "V201 2012", "V202 2021", "V202 2022", "V203 2031", "V203 2032", "V204 2041"), rows);
        // the 16 entries of both orgs fit in 20
        Tuple<DataSet, Integer> all = query("basecurrency").query(filters, SELECT, null, 20);
        assertEquals(16, all.item2);
        assertEquals(16, rows(all.item1).size());
    }

    @Test
    void aFilterTheBalanceCannotTakeQueriesTheVouchersInOrgAndPeriodBatches() {
        // Start is called again after load, resetting the database and loading the ledger plus the
        // batch rows.
        Host.start(LEDGER, "src/test/resources/report/dim-batch.sql");
        QFilter[] filters = {new QFilter("org", "in", List.of(2L, 3L)), new QFilter("billstatus", "=", "C"),
            new QFilter("period", "in", List.of(120250001L, 120250002L))};
        Tuple<DataSet, Integer> result = query("allcurrency").query(filters, SELECT, "entryid desc", 7);
        // -1 marks the batched path. All 12 matching rows come back though the limit is 7, in
        // entryid descending order across both orgs.
        assertEquals(-1, result.item2);
        assertEquals(List.of("V304 3042", "V304 3041", "V303 3032", "V303 3031", "V302 3022", "V302 3021", "V204 2042",
                "V204 2041", "V203 2032", "V203 2031", "V202 2022", "V202 2021"), rows(result.item1));
    }

    @Test
    void withoutAPeriodListTheVouchersAreQueriedInOrgBatches() {
        Host.start(LEDGER, "src/test/resources/report/dim-batch.sql");
        QFilter[] filters = {new QFilter("org", "in", List.of(2L, 3L)), new QFilter("billstatus", "=", "C"),
            new QFilter("period", ">=", 120250001L), new QFilter("period", "<=", 120250002L)};
        // The same 12 rows come back when the periods are a range instead of an in-list.
        assertEquals(12, rows(query("allcurrency").query(filters, SELECT, "entryid desc", 7).item1).size());
    }
}
