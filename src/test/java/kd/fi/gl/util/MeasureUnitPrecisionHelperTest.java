/*
 * Tests MeasureUnitPrecisionHelper, which records in a PageCache the unit ids that a quantity
 * report meets page by page. The helper reports a single unit id only while exactly one distinct
 * unit has been seen, and it also looks up unit precision and unit names from measure.sql. The
 * same two V2 cache keys must be passed on every page so that each page adds to what earlier pages
 * stored.
 */
package kd.fi.gl.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.form.PageCache;
import kd.fi.gl.util.MeasureUnitPrecisionHelper.SingleMeasureUnitResult;

/** The units a quantity report meets page by page, their names and precision. */
class MeasureUnitPrecisionHelperTest {

    @BeforeEach
    void load() {
        // Loads the units that the precision and name lookups read.
        Host.start("src/test/resources/flex/measure.sql");
    }

    @Test
    void oneUnitAcrossPagesAndTheUnitsPrecisionAndNames() {
        PageCache cache = new PageCache();
        String ids = MeasureUnitPrecisionHelper.MU_IDS_CACHE_KEY_V2;
        String single = MeasureUnitPrecisionHelper.MU_SINGLE_ID_KEY_V2;

        // The first page holds only 1001, so it is the single unit. getSingleMeasureUnitId then
        // reads it back from the cache as a Long.
        SingleMeasureUnitResult first = MeasureUnitPrecisionHelper.resolveSingleMeasureUnitId(Collections.singleton("1001"), cache, ids, single);
        assertEquals("1001", first.getSingleMuId());
        assertEquals(1001L, MeasureUnitPrecisionHelper.getSingleMeasureUnitId(cache));
        // A later page adds 1002, making two units. The single id becomes null and the count
        // becomes 2.
        SingleMeasureUnitResult second = MeasureUnitPrecisionHelper.resolveSingleMeasureUnitId(Collections.singleton("1002"), cache, ids, single);
        assertNull(second.getSingleMuId());
        assertEquals(2, second.getMeasureUnitCount());
        // Clearing the cache removes the stored single id, so the next read gives null.
        MeasureUnitPrecisionHelper.clearMeasureUnitCache(cache);
        assertNull(MeasureUnitPrecisionHelper.getSingleMeasureUnitId(cache));

        assertEquals(4, MeasureUnitPrecisionHelper.getMeasureUnitPrecision(1002L));
        // Unit 1009 is unknown and its precision comes back as -1 rather than as an error.
        assertEquals(-1, MeasureUnitPrecisionHelper.getMeasureUnitPrecision(1009L));
        Map<String, String> names = new HashMap<>();
        names.put("1001", "kg");
        names.put("1002", "t");
        // A null first argument still yields names for both ids.
        assertEquals(names, MeasureUnitPrecisionHelper.buildMuIdToNameMap(null, new HashSet<>(Arrays.asList("1001", "1002"))));
    }

    @Test
    void aSecondUnitOnALaterPageEndsTheSingleUnit() {
        PageCache cache = new PageCache();
        String ids = MeasureUnitPrecisionHelper.MU_IDS_CACHE_KEY_V2;
        String single = MeasureUnitPrecisionHelper.MU_SINGLE_ID_KEY_V2;
        // The first result is ignored here, so only what the cache holds decides the outcome
        // below.
        MeasureUnitPrecisionHelper.resolveSingleMeasureUnitId(Collections.singleton("1001"), cache, ids, single);
        MeasureUnitPrecisionHelper.resolveSingleMeasureUnitId(Collections.singleton("1002"), cache, ids, single);
        assertNull(MeasureUnitPrecisionHelper.getSingleMeasureUnitId(cache));
    }
}
