/*
 * Checks the per-book parameter store. put writes a value under org, book type and key. get reads
 * the value back, or returns null when there is none. Each put leaves one row in t_bos_applog.
 */
package kd.fi.gl.business.service.param;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.interfaces.service.param.IGLBookParamService;

/** The per-book parameter store. */
class GLBookParamServiceTest {

    @BeforeEach
    void load() {
        Host.start("src/test/resources/service/bookparam.sql");
    }

    @Test
    void putUpdatesOrAddsAndGetReadsBackWithAnOperationLogPerPut() {
        IGLBookParamService params = GLServiceFactory.getService(IGLBookParamService.class);
        params.put(1, 2, "vchnumbering", "year");
        params.put(1, 2, "carryover", "auto");

        // vchnumbering comes back with id 900 and the value just put.
        assertEquals(900L, params.get(1, 2, "vchnumbering").getId());
        assertEquals("year", params.get(1, 2, "vchnumbering").getValue());
        assertEquals("auto", params.get(1, 2, "carryover").getValue());
        // Book type 3 has no carryover entry, so get returns null rather than a default.
        assertNull(params.get(1, 3, "carryover"));
        // One log row per put, in put order. The description holds the value and the book type,
        // and both rows carry the same business app id.
        assertEquals(List.of(
                Map.of("fbizappid", "83bfebc8000017ac", "fkeyword", "vchnumbering", "fopdescription", "value:year,booktype2"),
                Map.of("fbizappid", "83bfebc8000017ac", "fkeyword", "carryover", "fopdescription", "value:auto,booktype2")),
                Host.show("select fbizappid, fkeyword, fopdescription from t_bos_applog order by fid"));
    }
}
