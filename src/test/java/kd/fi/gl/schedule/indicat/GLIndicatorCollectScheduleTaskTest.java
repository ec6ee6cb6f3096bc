/*
 * Runs GLIndicatorCollectScheduleTask through Host.run as a scheduler firing would, and waits for
 * the work it submits to other threads. It then reads the pushed values from t_gbs_indicatdata and
 * the state of the task and record tables. Firing parameters are JSON holding the org numbers, the
 * debug flag and, optionally, indicatorperiods, a map of indicator number to periods carried as an
 * escaped JSON string. One test moves the default time zone to set the local hour, and restores it
 * in finally.
 */
package kd.fi.gl.schedule.indicat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.ext.fi.thread.ThreadService;

/** The financial-indicator collection task, run as the scheduler runs it. */
class GLIndicatorCollectScheduleTaskTest {

    private static final String DATA = "src/test/resources/indicator/indicators.sql";
    /**
     * Orgs A and B in debug mode, without indicatorperiods.
     */
    private static final String DEBUG = "{\"orgnumbers\":\"A,B\",\"debugmode\":\"true\"}";

    @BeforeEach
    void load() {
        Host.start(DATA);
    }

    /** One firing, then the collection work it started. */
    private static void fire(String params) throws Throwable {
        Host.run("task", GLIndicatorCollectScheduleTask.class.getName(), params);
        // Without this wait, the assertions could run before the submitted work has written
        // anything.
        ThreadService.awaitSubmitted();
    }

    /** The values pushed to the indicator module, by "org period number". */
    private static Map<String, String> pushed() {
        Map<String, String> values = new HashMap<>();
        // Keys join org, period and number with spaces; a later row with the same key replaces the
        // earlier one.
        Host.show("select forgnumber, fperiod, fnumber, fdata from t_gbs_indicatdata").forEach(r ->
                values.put(r.get("forgnumber") + " " + r.get("fperiod") + " " + r.get("fnumber"), (String) r.get("fdata")));
        return values;
    }

    private static Object one(String sql) {
        // Returns the first column of the first row, so each query here must return a single
        // value, such as a count.
        return Host.show(sql).get(0).values().iterator().next();
    }

    @Test
    void aFiringCollectsEachOrgsMonthAndTurnsItsScheduleOff() throws Throwable {
        fire("{\"orgnumbers\":\"A,B\",\"debugmode\":\"true\",\"indicatorperiods\":\"{\\\"gl_reverseclosing_m\\\":[\\\"2023-06\\\"]}\"}");

        assertEquals(2L, one("select count(*) from t_gl_indicaterecord where fperiodnum in ('2023-06', '2023')"));
        Map<String, String> values = pushed();
        assertEquals("91.25", values.get("A 2023-06 ar_dso_m"));
        assertEquals("109.50", values.get("B 2023-06 ar_dso_m"));
        assertEquals("3.00", values.get("A 2023-06 docs_add_voucher_m"));
        assertEquals("15.00", values.get("A 2023-06 approval_timeliness_voucher_m"));
        assertEquals("8.67", values.get("B 2023-06 approval_timeliness_voucher_m"));
        assertEquals("35.00", values.get("A 2023-06 gl_closecycletime_m_m"));
        assertEquals("1.00", values.get("A 2023-06 gl_reverseclosing_m"));
        assertEquals("66.67", values.get("B 2023-06 gl_automatization_voucher_m"));
        assertEquals("91.25", one("select fdata from t_gl_indicatordata where forgid = 1 and fmonth = 6 and fnumber = 'ar_dso_m'"));
        // After the firing, the schedule's fenable reads "0".
        assertEquals("0", one("select fenable from t_sch_schedule"));
    }

    @Test
    void aMonthNotYetClosedCountsEachOrgOnceThoughEveryRunListsIt() throws Throwable {
        fire("{\"orgnumbers\":\"A,B\",\"debugmode\":\"true\",\"indicatorperiods\":\"{\\\"ar_dso_m\\\":[\\\"2024-01\\\"]}\"}");
        // Each org gets one task row for the month with status "0", and the month's record shows
        // no remaining tasks.
        assertEquals(2L, one("select count(*) from t_gl_indicatortask where fyear = 2024 and fmonth = 1 and fstatus = '0'"));
        assertEquals(0, one("select fremainingtaskcount from t_gl_indicaterecord where fperiodnum = '2024-01'"));
    }

    @Test
    void tasksRunOnlyFromMidnightToFiveUnlessTheirOwnFiringIsInDebugMode() throws Throwable {
        // The zone is saved here and set back in finally, because atLocalHour changes the default
        // zone for the whole JVM.
        TimeZone zone = TimeZone.getDefault();
        try {
            Host.start();
            // The debug mode of this earlier firing must not carry over to the noon firing below,
            // made after the data is reloaded.
            fire(DEBUG); // an earlier firing on this thread, in debug mode
            Host.start(DATA);
            atLocalHour(12);
            fire("{\"orgnumbers\":\"A,B\"}");
            // At local noon, outside the window, four tasks sit at status "1" and nothing is
            // pushed.
            assertEquals(4L, one("select count(*) from t_gl_indicatortask where fstatus = '1'"));
            assertTrue(pushed().isEmpty());
            atLocalHour(2);
            fire("{\"orgnumbers\":\"A,B\"}");
            // At two o'clock, inside the window, two June tasks end with a record id and status
            // "3", and B's value is pushed.
            assertEquals(2L, one("select count(*) from t_gl_indicatortask where fmonth = 6 and frecordid > 0 and fstatus = '3'"));
            assertTrue(pushed().containsKey("B 2023-06 ar_dso_m"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static void atLocalHour(int hour) {
        // Picks the whole-hour UTC offset, from -12 to +11, that makes the local hour equal hour.
        // At 20:00 UTC, hour 2 gives floorMod(2 - 20 + 12, 24) - 12 = 6, and 20 + 6 is two o'clock
        // the next day.
        int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
    }

    @Test
    void theYearAddsUpItsMonthsOverItsOwnBalancesAndTheGroupAddsUpItsOrgs() throws Throwable {
        // Fires once, then again while any record still has fcorpcalculated '0', up to six
        // firings, so values built over several firings are in place before the checks.
        for (int i = 0; i < 6 && (i == 0 || (Long) one("select count(*) from t_gl_indicaterecord where fcorpcalculated = '0'") > 0); i++) {
            fire(DEBUG);
        }
        Map<String, String> values = pushed();
        // A: vouchers made in March and June (one booked in July) add up; receivables and revenue at year end
        assertEquals("4.00", values.get("A 2023 docs_add_voucher_y"));
        assertEquals("75.00", values.get("A 2023 gl_automatization_voucher_y"));
        assertEquals("60.83", values.get("A 2023 ar_dso_y"));
        assertEquals("20.00", values.get("A 2023 sd_sale_costreduction_y"));
        // the group: the orgs' elements added up, then the formulas
        assertEquals("8.00", values.get("ALL 2023 docs_add_voucher_y"));
        assertEquals("62.50", values.get("ALL 2023 gl_automatization_voucher_y"));
        assertEquals("59.04", values.get("ALL 2023 ar_dso_y"));
        assertEquals("96.62", values.get("ALL 2023-06 ar_dso_m"));
        assertEquals("11.20", values.get("ALL 2023-06 approval_timeliness_voucher_m"));
        assertEquals("23.33", values.get("ALL 2023-06 gl_closecycletime_m_m"));
        assertEquals("59.04", one("select fdata from t_gl_indicatordata where forgid = 100 and fmonth = 0 and fnumber = 'ar_dso_y'"));
        assertEquals(0L, one("select count(*) from t_gbs_indicatrange"));
    }

    @Test
    void theYearOfAnOrgStillAddsUpItsMonthsWhenItsEarliestPeriodIsAskedFor() throws Throwable {
        Host.start(DATA, "src/test/resources/indicator/periodinformation.sql");
        for (int i = 0; i < 6 && (i == 0 || (Long) one("select count(*) from t_gl_indicaterecord where fcorpcalculated = '0'") > 0); i++) {
            fire(DEBUG);
        }
        Map<String, String> values = pushed();
        // A keeps the earliest book, read directly, and its vouchers of the year still add up
        assertEquals("202201", values.get("A 2023 gl_periodInformation_y"));
        assertEquals("4.00", values.get("A 2023 docs_add_voucher_y"));
    }
}
