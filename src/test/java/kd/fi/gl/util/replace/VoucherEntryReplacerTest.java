/*
 * Each test reloads voucher 801 from fresh data, queues its three entries on a batch replacer with
 * addReplace, and applies the queue with finish. It then reads the changed fields back from the
 * same entry objects through get on the field name plus "_id". AssgrpBatchReplacer rewrites a
 * dimension-group field. CashFlowItemBatchReplacer moves cash-flow items and passes the main
 * cash-flow group to a nested AssgrpBatchReplacer.
 */
package kd.fi.gl.util.replace;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.orm.query.QFilter;
import kd.fi.gl.business.vo.voucher.IVoucherEntry;

/** An outside caller rebuilds the dimension groups and cash-flow items of voucher 801's entries. */
class VoucherEntryReplacerTest {

    private IVoucherEntry e1;
    private IVoucherEntry e2;
    private IVoucherEntry e3;

    @BeforeEach
    void load() {
        // Host.start resets the database and runs the SQL file, so changes that finish made in an
        // earlier test are gone here.
        Host.start("src/test/resources/flex/replace.sql");
        DynamicObject voucher = BusinessDataServiceHelper.loadSingle(801L, "gl_voucher");
        e1 = IVoucherEntry.of(voucher, 8011L);
        e2 = IVoucherEntry.of(voucher, 8012L);
        e3 = IVoucherEntry.of(voucher, 8013L);
    }

    /**
     * Gives the stored value text of a gl_assist row, so a group built from a value string can be
     * checked by its content instead of by an id.
     */
    private static String valueOf(Object assgrpId) {
        return QueryServiceHelper.queryOne("gl_assist", "value", new QFilter("id", "=", assgrpId).toArray()).getString("value");
    }

    @Test
    void entriesGetTheGroupOfTheirTargetDimensions() {
        // The second argument names the field the test reads back as "assgrp_id".
        AssgrpBatchReplacer<IVoucherEntry> replacer = new AssgrpBatchReplacer<>(false, "assgrp");
        // The target is given either as a group id (91, 92) or as a JSON value string over the
        // listed dimensions.
        replacer.addReplace(e1, Collections.singletonList("f0001"), 91L);
        replacer.addReplace(e2, Collections.singletonList("f0001"), 92L);
        replacer.addReplace(e3, Arrays.asList("f0001", "f0003"), "{\"f0001\":700,\"f0003\":\"Q1\"}");

        // finish returns e1 and e3 but not e2, which ends on 92 as asked. e1 also ends on 92,
        // though 91 was passed for it.
        assertEquals(new HashSet<>(Arrays.asList(e1, e3)), replacer.finish());
        assertEquals(92L, e1.get("assgrp_id"));
        assertEquals(92L, e2.get("assgrp_id"));
        assertEquals("{\"f0001\":700,\"f0003\":\"Q1\"}", valueOf(e3.get("assgrp_id")));
    }

    @Test
    void valuesTheOrgMayNotUseAreDropped() {
        AssgrpBatchReplacer<IVoucherEntry> replacer = new AssgrpBatchReplacer<>(false, "assgrp");
        // With this set, finish keeps f0002 but drops f0001's value 703.
        replacer.setFilterPermission(1L, 1L);
        replacer.addReplace(e3, Arrays.asList("f0001", "f0002"), "{\"f0001\":703,\"f0002\":2}");
        replacer.finish();

        assertEquals("{\"f0002\":2}", valueOf(e3.get("assgrp_id")));
    }

    @Test
    void itemsMoveToTheVersionOfThePeriodAndTheirGroupsFollow() {
        CashFlowItemBatchReplacer<IVoucherEntry> replacer = new CashFlowItemBatchReplacer<>(1L, 202501L);
        // The nested replacer works on maincfassgrp, the group checked after each entry's item has
        // moved.
        replacer.setAssgrpBatchReplacer(new AssgrpBatchReplacer<>(false, "maincfassgrp"));
        replacer.addReplace(e1);
        replacer.addReplace(e2);
        replacer.addReplace(e3);

        // All three entries come back, since each one's cash flow changes.
        assertEquals(new HashSet<>(Arrays.asList(e1, e2, e3)), replacer.finish());
        // 1101 becomes 1102, which carries the project only; supplementary item 1201 ended in 2024
        assertEquals(1102L, e1.get("maincfitem_id"));
        assertEquals(92L, e1.get("maincfassgrp_id"));
        assertEquals(0L, e1.get("suppcfitem_id"));
        // assertEquals on BigDecimal uses equals, so the cleared amount must have ZERO's scale of
        // 0, not for example 0.00.
        assertEquals(BigDecimal.ZERO, e1.get("suppcfamount"));
        assertEquals(1L, e1.get("maincfcurrency_id"));
        // no version of 1201 in 2025, and 1301 is no leaf: their cash flow is cleared
        assertEquals(0L, e2.get("maincfitem_id"));
        assertEquals(0L, e2.get("maincfassgrp_id"));
        // Unlike e1, e2 loses its item, group, amount and currency together.
        assertEquals(BigDecimal.ZERO, e2.get("maincfamount"));
        assertEquals(0L, e2.get("maincfcurrency_id"));
        assertEquals(0L, e3.get("maincfitem_id"));
    }
}
