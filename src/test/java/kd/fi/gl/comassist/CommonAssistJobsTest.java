/*
 * Checks the common assists of a book loaded from assists.sql, and the helpers built on them.
 * ComAssistTable holds the configured assist keys for a pair of ids. ComassistContext maps assist
 * values to master ids. ComAssistTableService retypes entity metadata, trims list columns and
 * builds query filters. CommonAssistUtil adds assist fields and report columns.
 * CommonAssistValueReplacer collects rows and hands each row the number and name of its assist
 * values through a callback.
 */
package kd.fi.gl.comassist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import host.Host;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.report.FilterInfo;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.gl.comassist.model.ComAssistTable;
import kd.fi.gl.comassist.service.ComAssistService;
import kd.fi.gl.comassist.service.ComAssistTableService;
import kd.fi.gl.util.CommonAssistUtil;
import kd.fi.gl.util.replace.CommonAssistValueReplacer;
import kd.fi.gl.util.replace.CommonAssistValueReplacer.CommonAssistProperties;

/** The common assists of a book, as forms, reports and the module read them. */
class CommonAssistJobsTest {

    @BeforeEach
    void load() {
        Host.start("src/test/resources/comassist/assists.sql");
    }

    /**
     * load returns the table directly. get wraps it in an Optional, which is empty for the pair 3,
     * 1.
     */
    private static ComAssistTable table() {
        return ComAssistTable.load(1L, 1L);
    }

    @Test
    void theTableOfABookHoldsItsConfiguredAssists() {
        // Both keys are configured but only comassist1 is balanced. comassist2 takes its values
        // from bos_org.
        assertEquals(Arrays.asList("comassist1", "comassist2"), table().getAllCommonAssistKeys());
        assertEquals(Collections.singletonList("comassist1"), table().getBalancedCommonAssistKeys());
        assertEquals("bos_org", table().getCommonAssist("comassist2").get().valueSource);
        // Pair 2, 1 has a table without assists, while pair 3, 1 has no table at all.
        assertFalse(ComAssistTable.get(2L, 1L).get().existCommonAssists());
        assertFalse(ComAssistTable.get(3L, 1L).isPresent());
    }

    @Test
    void valuesAreConvertedToTheirMasterIds() {
        // Value ids keyed by the pair 1, 1 and then by assist index 1 or 2, each with the set of
        // ids to resolve.
        Table<Long, Long, Map<Integer, Set<Long>>> ids = HashBasedTable.create();
        Map<Integer, Set<Long>> byAssist = new HashMap<>();
        byAssist.put(1, new HashSet<>(Arrays.asList(701L, 702L)));
        byAssist.put(2, new HashSet<>(Collections.singletonList(2L)));
        ids.put(1L, 1L, byAssist);
        ComassistContext context = new ComassistContext();
        // init runs on the id table before getComassistTable returns the model for 1, 1.
        context.init(ids);
        ComassistMidTransterModel model = context.getComassistTable(1L, 1L);
        // Value 702 of assist 1 maps to master 700, value 2 of assist 2 maps to itself, and 0
        // stays 0.
        assertEquals(700L, model.convertMid(1, 702L));
        assertEquals(2L, model.convertMid(2, 2L));
        assertEquals(0L, model.convertMid(1, 0L));
    }

    @Test
    void entityTypesAreRetypedOnACopy() {
        EntityType voucher = EntityMetadataCache.getDataEntityType("gl_voucher");
        // Works on a copy. The modified type shows comassist2 as a bos_org reference named
        // "Partner org" and gives comassist1 an F7 filter. The voucher type from the cache keeps
        // bos_assistantdata_detail.
        EntityType modified = ComAssistTableService.modifyEntityType(table(), voucher);
        BasedataProp partner = (BasedataProp) modified.findProperty("comassist2");
        assertEquals("bos_org", partner.getBaseEntityId());
        assertEquals("Partner org", partner.getDisplayName().toString());
        assertNotNull(((BasedataProp) modified.findProperty("comassist1")).getCustomProperty(ComAssistService.F7_FILTER));
        assertEquals("bos_assistantdata_detail", ((BasedataProp) voucher.findProperty("comassist2")).getBaseEntityId());
    }

    @Test
    void listColumnsOfUnconfiguredAssistsAreRemoved() {
        List<IListColumn> columns = new ArrayList<>(Arrays.asList(new ListColumn("billno"),
                new ListColumn("comassist1.name"), new ListColumn("comassist3.name")));
        // comassist3 is not configured, so its column is removed, and comassist1's caption becomes
        // "Project". With a predicate that negates its flag, the comassist1 column goes too,
        // leaving one column.
        ComAssistTableService.modifyListColumn(table(), columns, accheck -> true);
        assertEquals(2, columns.size());
        assertEquals("Project", ((ListColumn) columns.get(1)).getCaption().toString());
        ComAssistTableService.modifyListColumn(table(), columns, accheck -> !accheck);
        assertEquals(1, columns.size());
    }

    @Test
    void selectedValuesWinOverTheDataPermission() {
        FilterInfo filter = new FilterInfo();
        DynamicObjectCollection partners = new DynamicObjectCollection();
        partners.add(BusinessDataServiceHelper.loadSingle(3L, "bos_org"));
        filter.addFilterItem("comassist2", partners);
        // Each key is passed through the given function, so comassist1 becomes entries.comassist1.
        List<QFilter> filters = ComAssistTableService.getComAssistFilters(table(), Collections.singletonList(1L),
                filter, key -> "entries." + key, "id");
        // comassist1 gets the permitted values 0, 701 and 702, with 0 included. comassist2 takes
        // the selected org 3 as it is.
        assertEquals(2, filters.size());
        assertEquals("entries.comassist1", filters.get(0).getProperty());
        assertEquals(new HashSet<>(Arrays.asList(0L, 701L, 702L)), new HashSet<>((List<?>) filters.get(0).getValue()));
        assertEquals(Collections.singleton(3L), filters.get(1).getValue());
    }

    @Test
    void noRuleMeansNoPermissionFilter() {
        // Without a rule for comassist2, getDataPermFilter returns an empty Optional rather than a
        // filter.
        assertFalse(ComAssistService.getDataPermFilter(table().getCommonAssist("comassist2").get(),
                Collections.singletonList(1L)).isPresent());
    }

    @Test
    void reportsAndListsGetTheReconciledAssists() {
        // Appends comassist1id to the given field list with a comma.
        assertEquals("id,comassist1id", CommonAssistUtil.appendRcpComAssistField(true, 1L, 1L, "id"));
        assertEquals("Partner org", CommonAssistUtil.getComAssistEntityName(1L, 1L, "bos_org"));
        // Pair 3, 1 has no setup, so the entity name is an empty string rather than null.
        assertEquals("", CommonAssistUtil.getComAssistEntityName(3L, 1L, "bos_org"));
        // Each entry field is aliased to its key, and the fields are joined with commas.
        assertEquals("entries.comassist1 comassist1,entries.comassist2 comassist2",
                CommonAssistUtil.getAllSelectKeys("gl_voucher"));
        // The first appended report column has the field key comassist1id.
        assertEquals("comassist1id", ((kd.bos.entity.report.ReportColumn) CommonAssistUtil
                .reportColumnsAppendComAssist(1L, 1L, new ArrayList<>()).get(0)).getFieldKey());
    }

    @Test
    void entryValuesComeWithNumberAndName() {
        Map<String, List<CommonAssistProperties>> read = new HashMap<>();
        Map<String, Integer> groups = Collections.singletonMap("1_1", 7);
        // The replacer takes the assists and the group number under the key "1_1", plus a callback
        // that receives each row's resolved values. addReplace queues a row with group 7, and the
        // results are read after finish.
        CommonAssistValueReplacer<String> replacer = new CommonAssistValueReplacer<>(
                Collections.singletonMap("1_1", table().getCommonAssists()), groups, (values, row) -> read.put(row, values));
        replacer.addReplace("first", 8011L, 801L, 7);
        replacer.addReplace("empty", 8013L, 801L, 7);
        replacer.finish();
        // Row "first" gets P01 for the first assist and Branch as the second assist's name. Row
        // "empty" gets an entry with a null number rather than no entry.
        assertEquals("P01", read.get("first").get(0).getNumber());
        assertEquals("Branch", read.get("first").get(1).getName());
        assertNull(read.get("empty").get(0).getNumber());
    }

    @Test
    void aGroupWithoutItsBookDoesNotStopTheOtherGroups() {
        Map<String, List<CommonAssistProperties>> read = new HashMap<>();
        CommonAssistValueReplacer<String> replacer = new CommonAssistValueReplacer<>(
                Collections.singletonMap("1_1", table().getCommonAssists()), Collections.singletonMap("1_1", 7),
                (values, row) -> read.put(row, values));
        // Group 6 matches no entry in the group map, so "unknown" gets no callback. "first" in
        // group 7 still gets its callback, and finish does not throw.
        replacer.addReplace("unknown", 8012L, 801L, 6);
        replacer.addReplace("first", 8011L, 801L, 7);
        replacer.finish();
        assertEquals(Collections.singleton("first"), read.keySet());
    }
}
