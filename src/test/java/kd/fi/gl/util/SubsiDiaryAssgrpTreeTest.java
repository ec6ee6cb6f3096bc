/*
 * Tests SubsiDiaryHelper on utils-ledger.sql. assToAssgrp maps chosen dimension values to the
 * combination ids (hg) that hold them. getTreeLeafIdToMap climbs org view 10 from given ids and
 * fills several maps passed in by the caller. createTreeMapSet then reads those same maps to build
 * the tree rows, so the maps must be filled by the first call before the second is made. Results
 * are compared as sorted text rows.
 */
package kd.fi.gl.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.util.Tuple2;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;

/** Assist-dimension values to their combinations (hg), and the tree rows of a dimension (orgs of view 10). */
class SubsiDiaryAssgrpTreeTest {

    @BeforeEach
    void load() {
        Host.start("src/test/resources/report/utils-ledger.sql");
    }

    private static FilterInfo flexFilter(String... flexFields) {
        FilterInfo filter = new FilterInfo();
        for (String flexField : flexFields) {
            // Each dimension becomes an "=" item with an empty value set. The maps passed next to
            // the filter supply the actual values.
            filter.getFlexFilterItems().add(new FilterItemInfo(flexField, new HashSet<>(), "="));
        }
        return filter;
    }

    /** Each row as its values joined by blanks. */
    private static List<String> rows(DataSet dataSet) {
        List<String> rows = new ArrayList<>();
        for (Row row : dataSet) {
            List<String> values = new ArrayList<>();
            for (int i = 0; i < dataSet.getRowMeta().getFieldCount(); i++) {
                values.add(String.valueOf(row.get(i)));
            }
            rows.add(String.join(" ", values));
        }
        // Rows are sorted so that the assertions do not depend on the order the DataSet returns
        // them in.
        rows.sort(null);
        return rows;
    }

    @Test
    void valuesGiveTheirCombinationAndTreeRowsClimbTheOrgView() {
        Map<String, Tuple2<String, Set<Object>>> assists = new HashMap<>();
        // Each dimension is paired with its value type. The customer values are 801 and 802, and
        // the memo field has no values.
        assists.put("f0001", new Tuple2<>("type_base_long", new HashSet<>(List.of(801L, 802L))));
        assists.put("f0003", new Tuple2<>("type_txt", new HashSet<>()));
        Map<String, Object> selected = new LinkedHashMap<>();
        selected.put("f0001", 801L);
        // The memo "0" asks for combinations without a memo, so 53, which carries "tax", is left
        // out.
        selected.put("f0003", "0");
        // customer Alpha without a memo is combination 51 (53 carries the memo "tax")
        assertEquals(List.of("801 null 51"),
                rows(SubsiDiaryHelper.assToAssgrp(flexFilter("f0001", "f0003"), selected, assists)));

        // chains, noLeaf, levels, longNumbers and index start empty and are filled by
        // getTreeLeafIdToMap.
        Map<Long, Map<Long, Long>> chains = new HashMap<>();
        Set<Long> noLeaf = new HashSet<>();
        Map<Long, Integer> levels = new HashMap<>();
        Map<Long, String> longNumbers = new HashMap<>();
        Map<Long, Long> index = new HashMap<>();
        // Ids 4 and 3 map to themselves and are climbed in view 10.
        SubsiDiaryHelper.getTreeLeafIdToMap(chains, new HashMap<>(Map.of(4L, 4L, 3L, 3L)), new HashSet<>(Set.of(4L, 3L)),
                "bos_org", noLeaf, levels, longNumbers, index, new HashMap<>(Map.of("index", 1000L)), new HashSet<>(), 10L);
        // North sales (4) is under North (2), South (3) under the Group (1)
        assertEquals(Map.of(3L, Map.of(3L, 1L, 1L, 0L), 4L, Map.of(4L, 2L, 2L, 1L, 1L, 0L)), chains);
        // 1 and 2 have children, so they are the ids recorded as not leaves.
        assertEquals(Set.of(1L, 2L), noLeaf);
        Map<Object, Object> idOfIndex = new HashMap<>();
        // index maps ids to row indexes; the inverse lets a pindex value be turned back into the
        // parent id.
        index.forEach((id, i) -> idOfIndex.put(i, id));
        List<String> tree = new ArrayList<>();
        for (String row : rows(SubsiDiaryHelper.createTreeMapSet(chains,
                List.of("id", "pindex", "index", "leaf", "flag", "level", "longnumber"), noLeaf, levels, longNumbers, index))) {
            // The fields follow the order listed above, so v[2], the row's own index, is skipped.
            String[] v = row.split(" ");
            // id, its parent (read back from the parent's index), leaf, flag, level, long number
            tree.add(String.join(" ", v[0], String.valueOf(idOfIndex.get("null".equals(v[1]) ? null : Long.valueOf(v[1]))),
                    v[3], v[4], v[5], v[6]));
        }
        // Root 1 appears once per chain, with the chain's leaf id, 3 or 4, in the leaf column. The
        // flag is 1 for non-leaves and 0 for leaves. The level is depth plus 1, and the long
        // numbers are joined by "!".
        assertEquals(List.of("1 null 3 1 1 100", "1 null 4 1 1 100", "2 1 4 1 2 100!200", "3 1 3 0 2 100!300",
                "4 2 4 0 3 100!200!210"), tree);
    }

    @Test
    void whenOnlyTheChosenDimensionsMayShowACombinationWithAnotherOneIsDropped() {
        FilterInfo filter = flexFilter("f0001");
        // The firstHyperFormId item limits the result to combinations that use only the chosen
        // dimensions.
        filter.addFilterItem("firstHyperFormId", true);
        // Immutable maps are enough here because only lookups are made.
        Map<String, Tuple2<String, Set<Object>>> assists = Map.of("f0001", new Tuple2<>("type_base_long", Set.of(802L)));
        // customer Beta is in 52 and in 54, which also carries project East
        assertEquals(List.of("802 52"), rows(SubsiDiaryHelper.assToAssgrp(filter, Map.of("f0001", 802L), assists)));
    }
}
