/*
 * Runs each check-and-repair unit of reciprocal records against the fixture repair.sql, which is
 * reloaded before every test, and asserts what the unit's check query finds and what its repair
 * leaves in the tables. The helpers build one filter for org 1, book type 1 and account table 7
 * and vary only the check type. They fetch the unit through ReciprocalDataRepairUtil and read
 * single values or columns back with plain SQL through Host.show. A successful repair returns an
 * empty message, so each repair is compared with an empty string before the changed rows are
 * checked.
 */
package kd.fi.gl.reciprocal.datarepair.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.fi.gl.enums.WriteOffMode;
import kd.fi.gl.reciprocal.ReciprocalScheme;
import kd.fi.gl.reciprocal.datarepair.service.IDataCheckAndRepairService;
import kd.fi.gl.reciprocal.datarepair.service.impl.AccountErrorUnit;
import kd.fi.gl.reciprocal.simulate.WriteOff;

/**
 * The check-and-repair units of reciprocal data, each on the one fault planted for it in repair.sql,
 * and the helpers the plug-in and the other units share.
 */
class ReciprocalDataRepairJobsTest {

    @BeforeEach
    void load() {
        // Reloading before each test keeps the tests independent: a record that one test deletes
        // or rewrites is back in place for the next.
        Host.start("src/test/resources/reciprocal/repair.sql");
    }

    /**
     * Only the check type varies, so each unit's check and its repair work on the same org, book
     * type and account table 7.
     */
    private static ReportQueryParam param(String checkType) {
        FilterInfo filter = new FilterInfo();
        filter.addFilterItem("org", 1L);
        filter.addFilterItem("booktype", 1L);
        filter.addFilterItem("accounttable", 7L);
        filter.addFilterItem("checktype", checkType);
        return new ReportQueryParam(filter, new HashMap<>());
    }

    private static String found(String checkType) {
        StringBuilder ids = new StringBuilder();
        // Try-with-resources closes the dataset once its ids are collected.
        try (DataSet dataSet = ReciprocalDataRepairUtil.getDataCheckAndRepairService(checkType).queryCheckDataSet(param(checkType))) {
            for (Row row : dataSet) {
                ids.append(row.getLong("id")).append(' ');
            }
        }
        // The ids are separated by spaces, so two finds read as "90091 90092" and no find reads as
        // the empty string.
        return ids.toString().trim();
    }

    private static String repair(String checkType) {
        return ReciprocalDataRepairUtil.getDataCheckAndRepairService(checkType).repairByCondition(param(checkType));
    }

    /**
     * Returns null when the query yields no rows, which is how the tests assert that a record was
     * deleted.
     */
    private static Object value(String sql) {
        List<Object> column = column(sql);
        return column.isEmpty() ? null : column.get(0);
    }

    private static List<Object> column(String sql) {
        // Takes the first value that each row map yields, so every query here selects a single
        // column.
        return Host.show(sql).stream().map(row -> row.values().iterator().next()).toList();
    }

    @Test
    void serviceForEachCheckType() {
        // Check type "1" resolves to AccountErrorUnit, and an empty or unknown type throws
        // KDBizException rather than returning null.
        assertTrue(ReciprocalDataRepairUtil.getDataCheckAndRepairService("1") instanceof AccountErrorUnit);
        assertThrows(KDBizException.class, () -> ReciprocalDataRepairUtil.getDataCheckAndRepairService(""));
        assertThrows(KDBizException.class, () -> ReciprocalDataRepairUtil.getDataCheckAndRepairService("99"));
    }

    @Test
    void accountError() {
        assertEquals("2", found("1"));
        assertEquals("", repair("1"));
        assertEquals(101L, ((Number) value("select faccountid from t_gl_acccurrent where fid = 2")).longValue());
        // The repair also writes a log row; here the concatenation reads check type 1, status 1
        // and the message success.
        assertEquals("1 1 success", value("select fchecktype || ' ' || fstatus || ' ' || fmessage from t_gl_reci_datarepair_log"));
    }

    @Test
    void amountError() {
        assertEquals("3", found("3"));
        assertEquals("", repair("3"));
        // The type 3 repair leaves record 3 with a foreign balance of 350.
        assertEquals(350, ((Number) value("select famountbalfor from t_gl_acccurrent where fid = 3")).intValue());
    }

    @Test
    void beforeInitPeriod() {
        assertEquals("4", found("5"));
        assertEquals("", repair("5"));
        // The type 5 repair removes record 4 outright rather than changing it.
        assertEquals(null, value("select fid from t_gl_acccurrent where fid = 4"));
    }

    @Test
    void acctStatusErrorUndoesWriteOffFirst() {
        assertEquals("5", found("6"));
        assertEquals("", repair("6"));
        // Records 5 and 6 return to status 0 with their full balances of 500 and -200, and
        // write-off log 71 is gone, so the repair undid the write-off between them as well as the
        // status.
        assertEquals("0 500", value("select fstatus || ' ' || cast(famountbalfor as int) from t_gl_acccurrent where fid = 5"));
        assertEquals("0 -200", value("select fstatus || ' ' || cast(famountbalfor as int) from t_gl_acccurrent where fid = 6"));
        assertEquals(null, value("select fid from t_gl_reciprocal_log where fid = 71"));
    }

    @Test
    void unitsOnTheBaseFindAndRepairTheirRecords() {
        // Type 2 finds record 8, and its repair sets the record's assist group to 12.
        assertEquals("8", found("2"));
        assertEquals("", repair("2"));
        assertEquals(12L, ((Number) value("select fassgrpid from t_gl_acccurrent where fid = 8")).longValue());
        // moved to the book's table 7, its account 201 of table 6 mapped through the account-table reference
        assertEquals("18", found("13"));
        assertEquals("", repair("13"));
        assertEquals("7 101", value("select facctableid || ' ' || faccountid from t_gl_acccurrent where fid = 18"));
    }

    @Test
    void noAcccurrentRegeneratesSignedRecordsThatFifoWritesOff() {
        // Type 4 finds 90091 and 90092, and its repair creates the records of voucher 9009 that
        // are read below, one per entry.
        assertEquals("90091 90092", found("4"));
        assertEquals("", repair("4"));
        String records = "select cast(famountfor as int) || ' ' || flocalcurrencyid || ' ' || fsourcetype || ' ' || fstatus"
                + " from t_gl_acccurrent where fvoucherid = 9009 order by fvchentryid";
        // a credit of 30 on the credit account 2203 is +30, a debit -30 (account direction x entry direction)
        assertEquals(List.of("30 1 1 0", "-30 1 1 0"), column(records));
        // A balance-mode scheme over org 1, book type 1, table 7 and account 111, up to period
        // 503, lets automatic write-off run on the regenerated pair.
        ReciprocalScheme scheme = new ReciprocalScheme();
        scheme.setNumber("S-FIFO");
        scheme.setOrg(1L);
        scheme.setBookType(1L);
        scheme.setAccountTableId(7L);
        scheme.setWriteOffMode(WriteOffMode.BALANCE);
        scheme.setQueryEndPeriodId(503L);
        scheme.getAccountList().add(111L);
        scheme.setTimeService("kd.bos.service.TimeService");
        scheme.setUserService("kd.bos.service.UserService");
        WriteOff.getWriteOffInstance().schemeAutoWriteOff(scheme);
        // The +30 and -30 records net to zero, and after the scheme's write-off both move from
        // status 0 to status 2.
        assertEquals(List.of("30 1 1 2", "-30 1 1 2"), column(records));
    }

    @Test
    void repairRefusesStaleSelection() {
        IDataCheckAndRepairService unit = ReciprocalDataRepairUtil.getDataCheckAndRepairService("1");
        // An empty selection returns the prompt to choose rows instead of repairing anything.
        assertEquals("请选择需要修复的行", unit.repairSelected("1", List.of()));
        // Id 1 is not among the records the check finds, so the whole selection is refused with
        // the refresh prompt, and record 2, although faulty, keeps account 111.
        assertEquals("选择的数据有误，请刷新后重新选择。", unit.repairSelected("1", List.of(1L, 2L)));
        assertEquals(111L, ((Number) value("select faccountid from t_gl_acccurrent where fid = 2")).longValue());
    }

    @Test
    void sharedHelpers() {
        assertEquals(List.of(1L), ReciprocalDataRepairUtil.getAllOrgPkList());
        try (DataSet lost = ReciprocalDataRepairUtil.queryNoVchEntryRecordByOrgId(1L, 1L)) {
            // Record 7 is the only record of org 1 that this query returns.
            assertEquals(7L, lost.next().getLong("id"));
            assertFalse(lost.hasNext());
        }
        // Passing only id 6 still changes record 5, which ends at status 1 with a balance of 700.
        ReciprocalDataRepairUtil.doUnWriteOffByAcctIds(List.of(6L));
        assertEquals("1 700", value("select fstatus || ' ' || cast(famountbalfor as int) from t_gl_acccurrent where fid = 5"));
    }
}
