/*
 * Tests FlexUtils and AssgrpUtil against the rows that flex/assists.sql loads before each test.
 * The code under test saves value maps as combination ids, builds ORM query pieces for balances
 * and voucher entries, widens filter values to their descendants, turns combination ids back into
 * display values, and checks single values at import time. The query helper runs the pieces a
 * builder returns through an ORM query and turns each row into text, so the results can be
 * compared as lists of strings. In the saving test the order of calls matters, because each later
 * save must find the row that an earlier save stored.
 */
package kd.fi.gl.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Triple;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/** Assist-dimension combinations, query pieces, filter expansion, display values and import checks. */
class FlexJobsTest {

    @BeforeEach
    void load() {
        // Runs the fixture script before every test. The assertions depend on the ids it creates,
        // such as combination 501 and customer master 1011.
        Host.start("src/test/resources/flex/assists.sql");
    }

    /** "id value" of each row the pieces select on the entity, in id order. */
    private static List<String> query(String entity, String idField, Triple<MainEntityType, List<QFilter>, List<String>> pieces) {
        ORM orm = ORM.create();
        // The pieces carry their own entity type in the left element. It is registered under the
        // entity name so that the query can resolve the dimension fields the builder added.
        orm.setDataEntityType(entity, pieces.getLeft());
        List<String> rows = new ArrayList<>();
        // The id is aliased as rowid and the piece fields follow it. The middle element supplies
        // the filters, and rows are ordered by the id field.
        try (DataSet ds = orm.queryDataSet("flex", entity, idField + " rowid, " + String.join(", ", pieces.getRight()),
                pieces.getMiddle().toArray(new QFilter[0]), idField, -1)) {
            for (Row row : ds) {
                // Only the first field after the id is read, at index 1. A missing value prints as
                // "null", which is the form the zero-value test expects.
                rows.add(row.get("rowid") + " " + row.get(1));
            }
        }
        return rows;
    }

    @Test
    void savingGivesTheStoredIdForKnownValuesAndANewOneForNewValues() {
        // Customer 1011 with memo "tax" is a known combination, so its stored id 501 comes back.
        assertEquals(501L, FlexUtils.saveFlexData(Map.of("f000001", 1011L, "f000003", "tax")));
        // 1012 is a version of master 1011: with reloading it is the master that is stored
        long id = FlexUtils.saveFlexData(Map.of("f000001", 1012L, "f000002", 2005L), true);
        assertNotEquals(501L, id);
        // Saving master 1011 directly finds the row that the version 1012 produced, which shows
        // the master was stored in place of the version.
        assertEquals(id, FlexUtils.saveFlexData(Map.of("f000001", 1011L, "f000002", 2005L)));
        // The stored JSON holds 1011 for f000001, not 1012.
        assertEquals("{\"f000001\":1011,\"f000002\":2005}",
                Host.show("select fvalue from t_gl_assist where fid = " + id).get(0).get("fvalue"));
        // The single base-data table holds two rows for this combination, matching its two fields.
        assertEquals(2, Host.show("select * from t_gl_assist_bd where fid = " + id).size());
        // 2 values times 1 value make two combinations. The first, 1011 with "tax", already exists
        // as 501, and the second is 1013 with "tax".
        Map<String, List<Object>> cartesian = new HashMap<>(Map.of("f000001", List.of(1011L, 1013L), "f000003", List.of("tax")));
        List<Long> ids = FlexUtils.batchSaveFlexData(cartesian, false);
        assertEquals(501L, ids.get(0));
        // A single save of 1013 with "tax" returns the id that the batch save created, so batch
        // and single saves share the stored rows.
        assertEquals(ids.get(1), FlexUtils.saveFlexData(Map.of("f000001", 1013L, "f000003", "tax")));
    }

    @Test
    void queryPiecesSelectTheBalancesAndEntriesOfTheChosenValues() {
        // Only customer 1011 is chosen. The balances that carry it are 601 and 604, and the
        // voucher entries are 8011 and 8013.
        Map<String, Set<Object>> chosen = new HashMap<>(Map.of("f000001", Set.of(1011L)));
        assertEquals(List.of("601 1011", "604 1011"),
                query("gl_balance", "id", FlexUtils.buildDynamicORMAssistOnBalanceWithoutCache(chosen, "gl_balance", true)));
        assertEquals(List.of("8011 1011", "8013 1011"),
                query("gl_voucher", "entries.id", FlexUtils.buildDynamicORMAssistOnVoucher(chosen, true)));
        // every value of cost centre (left join), and only what has no customer (the empty value 0)
        Map<String, Set<Object>> zero = new LinkedHashMap<>();
        // The value 0 selects rows without a customer, and 1013 is chosen next to it. Only
        // balances 603 and 605 come back, each with a null first field.
        zero.put("f000001", new HashSet<>(Set.of(0L, 1013L)));
        zero.put("f000002", new HashSet<>());
        // toAssistFilterEntries converts the map into the entry form that the zero-aware builder
        // takes.
        assertEquals(List.of("603 null", "605 null"), query("gl_balance", "id",
                FlexUtils.buildDynamicORMAssistOnBalanceWithZero(FlexUtils.toAssistFilterEntries(zero), "gl_balance", true)));
    }

    @Test
    void nonDetailFilterValuesAreExpandedToTheirDescendants() {
        FilterInfo filter = new FilterInfo();
        // The value sets are mutable HashSets because preInitFlexItem replaces the values inside
        // each item of the filter.
        filter.getFlexFilterItems().add(new FilterItemInfo("f000002", new HashSet<>(Set.of(2001L)), "in"));
        filter.getFlexFilterItems().add(new FilterItemInfo("f000004", new HashSet<>(Set.of(1L)), "in"));
        filter.getFlexFilterItems().add(new FilterItemInfo("f000001", new HashSet<>(Set.of(1011L)), "in"));
        FlexUtils.preInitFlexItem(filter, false);
        // Cost centre 2001 is widened to itself plus 2002, 2003 and 2004.
        assertEquals(Set.of(2001L, 2002L, 2003L, 2004L), filter.getFlexFilterItems().get(0).getValue());
        // Value 1 of f000004 grows to 1, 2 and 3.
        assertEquals(Set.of(1L, 2L, 3L), filter.getFlexFilterItems().get(1).getValue());
        // Customer 1011 stays as it is.
        assertEquals(Set.of(1011L), filter.getFlexFilterItems().get(2).getValue());
    }

    @Test
    void assgrpIdsGiveTheirDisplayValues() {
        Map<Long, Map<String, Object>> values = FlexUtils.assgrpIdsToValue(List.of(501L, 504L));
        // Values are keyed by dimension name. A base-data value appears as a map holding its
        // number, and a text value appears as the plain string.
        assertEquals(Map.of("Customer", Map.of("number", "C01"), "Memo", "tax"), values.get(501L));
        assertEquals(Map.of("Customer", Map.of("number", "C01"), "Cost centre", Map.of("number", "CC121")), values.get(504L));
        // Only f000001 is returned; the unknown f000009 is dropped.
        assertEquals(Set.of("f000001"), FlexUtils.batchGetFlexProperty("f000001", "f000009").keySet());
        assertEquals(Set.of("f000003"), FlexUtils.getAllTxtFlexFields());
        // The customer field counts as a base-data field keyed by master id; the cost centre field
        // does not.
        assertTrue(FlexUtils.isBaseDataAndMasteridProperty("f000001"));
        assertFalse(FlexUtils.isBaseDataAndMasteridProperty("f000002"));
    }

    @Test
    void importChecksApplyTheDimensionFilter() {
        // C01 passes the customer dimension's filter and C02 does not.
        assertTrue(AssgrpUtil.checkAssgrpValueByName("Customer", "number", "C01"));
        assertFalse(AssgrpUtil.checkAssgrpValueByName("Customer", "number", "C02"));
        assertFalse(AssgrpUtil.checkAssgrpValueByFlexFieldAndSourceId("f000001", 1013L));
        // Asking by the name "Project" raises KDBizException instead of returning false.
        assertThrows(KDBizException.class, () -> AssgrpUtil.checkAssgrpValueByName("Project", "number", "C01"));
        // Combinations 501 and 504 both contain customer 1011. The result is compared as a set
        // because its order is not fixed.
        assertEquals(Set.of(501L, 504L), new HashSet<>(AssgrpUtil.queryAssgrpIdsByIncludeValue(List.of("f000001"), List.of(1011L))));
        // Only the customer dimension takes its values from bd_customer.
        assertEquals(List.of("f000001"), AssgrpUtil.queryFlexFieldByValueSource("bd_customer"));
    }

    @Test
    void importChecksReadTheFilterOnTheValueSource() {
        // the cost centre filter is on number, a field of bos_costcenter only
        assertTrue(AssgrpUtil.checkAssgrpValueByFlexFieldAndSourceId("f000002", 2004L));
        // Cost centre 2005 fails the number filter while 2004 passes it.
        assertFalse(AssgrpUtil.checkAssgrpValueByFlexFieldAndSourceId("f000002", 2005L));
    }
}
