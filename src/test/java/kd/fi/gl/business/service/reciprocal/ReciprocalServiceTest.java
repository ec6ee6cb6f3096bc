/*
 * Checks reciprocal queries where account 111's version starts later than 101's.
 * getAcccuQueryParams splits the requested master ids into segments by account version.
 * queryAcccuDataSet runs the query with a list of QFilters, the selected fields and an order. For
 * an account with no version at the asked period, the call returns an empty DataSet instead of
 * throwing.
 */
package kd.fi.gl.business.service.reciprocal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.interfaces.service.reciprocal.IReciprocalService;
import kd.fi.gl.reciprocal.vo.AcccuQueryParam;
import kd.fi.gl.reciprocal.vo.AcccuSegParam;

/** Reciprocal queries split by account version (2203's only version starts in February). */
class ReciprocalServiceTest {

    @BeforeEach
    void load() {
        Host.start("src/test/resources/reciprocal/records.sql");
    }

    @Test
    void queriesAreSplitByAccountVersion() {
        IReciprocalService service = GLServiceFactory.getService(IReciprocalService.class);
        // Org 1, account table 7, master ids 101 and 111, period 503. Two segments come back, and
        // the one holding 111 starts at period 502.
        List<AcccuSegParam> segments = service.getAcccuQueryParams(1L, 7L, new HashSet<>(Arrays.asList(101L, 111L)), 503L);
        assertEquals(2, segments.size());
        AcccuSegParam later = segments.stream().filter(s -> s.getAcctMasterIds().contains(111L)).findFirst().get();
        assertEquals(502L, later.getStartPeriodId().longValue());

        AcccuQueryParam param = new AcccuQueryParam().setOrgId(1L).setAccountTableId(7L).setPeriodId(503L)
                .setAccountMIdList(new HashSet<>(Arrays.asList(101L, 111L)));
        // The first argument names the query. Status is limited to "0" or "1", and rows are
        // ordered by id.
        DataSet open = service.queryAcccuDataSet("ReciprocalServiceTest", param,
                new ArrayList<>(Collections.singletonList(new QFilter("status", "in", Arrays.asList("0", "1")))),
                "id, account", "id");
        List<String> rows = new ArrayList<>();
        for (Row row : open) {
            rows.add(row.getLong("id") + " " + row.getLong("account"));
        }
        // Rows of both accounts come back in one data set ordered by id, with 111's only row last.
        assertEquals(Arrays.asList("1 101", "2 101", "3 101", "4 101", "7 101", "8 101", "10 111"), rows);
    }

    @Test
    void anAccountWithoutVersionAtThePeriodGivesAnEmptySet() {
        IReciprocalService service = GLServiceFactory.getService(IReciprocalService.class);
        // Period 501 lies before the 502 start of 111's version, so no segment applies.
        AcccuQueryParam january = new AcccuQueryParam().setOrgId(1L).setAccountTableId(7L).setPeriodId(501L)
                .setAccountMIdList(new HashSet<>(Collections.singletonList(111L)));
        DataSet none = service.queryAcccuDataSet("ReciprocalServiceTest", january,
                List.of(new QFilter("status", "in", Arrays.asList("0", "1"))), "id, account", null);
        // The result is an empty set, not null.
        assertFalse(none.hasNext());
    }
}
