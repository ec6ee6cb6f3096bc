/*
 * Two carry-over contexts, one per balance, run through a new CarryOverEntryGeneratorImpl each,
 * and both append to one shared VoucherInfo. That gives an out and an in entry per balance, in the
 * order the loop visits them. The assertions check accounts, amounts, rates, second local amounts,
 * dimension groups, expiry date and description against both SQL files.
 */
package kd.fi.gl.voucher.carryover.genentry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.gl.balancecarryover.AssistDifferentMsgContext;
import kd.fi.gl.balancecarryover.BalanceCarryOverContext;
import kd.fi.gl.common.VoucherEntryInfo;
import kd.fi.gl.common.VoucherInfo;

/** The transfer-out and transfer-in entries of a balance carry-over from December 2023 to January 2024. */
class CarryOverEntryGeneratorImplTest {

    @BeforeEach
    void load() {
        // Both files are run in this order into a freshly reset database.
        Host.start("src/test/resources/periodend/book.sql", "src/test/resources/periodend/carryover.sql");
    }

    @Test
    void eachBalanceLeavesTheOldAccountVersionAndEntersTheNewOne() {
        VoucherInfo voucher = new VoucherInfo();
        voucher.setDesc("Carry-over 2023");
        // Entries accumulate in loop order: 601's out and in, then 602's. 601 is given currency 1,
        // the local currency, and 602 currency 2.
        for (long balanceId : new long[] {601, 602}) {
            // The generator reads its context from the parameter map under the key
            // "carryOverContext".
            Map<String, Object> params = Collections.singletonMap("carryOverContext", context(balanceId, balanceId == 601 ? 1 : 2));
            new CarryOverEntryGeneratorImpl().build(params).generateEntry(voucher);
        }
        List<VoucherEntryInfo> entries = voucher.getEntries();
        // Two balances with two entries each make four.
        assertEquals(4, entries.size());
        // 601, CNY 1000 debit: out as debit -1000 on 11221, in as debit 1000 on 11222; rate 1, HKD 1090 at 1.09
        assertEntry(entries.get(0), 11221, "-1000", "-1000", "1", "debit");
        assertEntry(entries.get(1), 11222, "1000", "1000", "1", "debit");
        // 1000 local at the second rate 1.09 gives 1090, compared with compareTo so the scale is
        // ignored.
        assertEquals(0, new BigDecimal("1090").compareTo(entries.get(1).getBigDecimal("debitlocal2")));
        // Rates are compared with equals, so the scale must match too: 1.0900, not 1.09.
        assertEquals(new BigDecimal("1.0900"), entries.get(1).getBigDecimal("localrate2"));
        // 602, USD -100 (CNY -708) credit: out as credit -100 on 11221, in as credit 100 on 11222 at 7.08
        assertEntry(entries.get(2), 11221, "-100", "-708", "7.080000", "credit");
        assertEntry(entries.get(3), 11222, "100", "708", "7.080000", "credit");
        // 708 × 1.09 = 771.72, so the second local amount comes from the local amount, not from
        // the USD 100.
        assertEquals(0, new BigDecimal("771.72").compareTo(entries.get(3).getBigDecimal("creditlocal2")));
        // the in entries get the cost-centre default, 602's memo dropped
        assertEquals(502L, entries.get(2).getAssgrp());
        // The in entries carry f000001 and f000002 only; f000003 is listed among deleted assists
        // in context below.
        assertEquals("{\"f000001\":1011,\"f000002\":2005}", assgrpValue(entries.get(1).getAssgrp()));
        assertEquals("{\"f000001\":1013,\"f000002\":2005}", assgrpValue(entries.get(3).getAssgrp()));
        // reconciled accounts: expiring at the end of January 2024; the voucher's text on each entry
        assertEquals("2024-01-31", String.format("%tF", entries.get(3).getExpireDate()));
        assertEquals("Carry-over 2023", entries.get(0).getDesc());
    }

    /**
     * Fixed organisation, book type, account table and account master for both balances. Only the
     * balance and its currency differ.
     */
    private static BalanceCarryOverContext context(long balanceId, long currencyId) {
        BalanceCarryOverContext context = new BalanceCarryOverContext();
        context.setBalanceId(balanceId);
        context.setOrgId(1);
        context.setBookTypeId(1);
        context.setAccountTableId(1);
        context.setPeriodId(120230012);
        context.setSearchPeriodId(120240001);
        context.setAccountMasterId(1122);
        context.setCurrencyId(currencyId);
        context.setLocalCurrencyId(1);
        AssistDifferentMsgContext differences = new AssistDifferentMsgContext();
        // f000002 is marked as a tree base that gained a leaf and f000003 as deleted. These are
        // the two differences the in entries' groups reflect.
        differences.getTreeBaseAddLeaf().add("f000002");
        differences.getDeleteAssists().add("f000003");
        context.setAssistDifferentMsg(differences);
        return context;
    }

    /**
     * The side prefixes the field name, so "debit" reads debitori and debitlocal. Amounts are
     * compared ignoring scale, the rate by equals.
     */
    private static void assertEntry(VoucherEntryInfo entry, long account, String ori, String loc, String rate, String side) {
        assertEquals(account, entry.getAccount());
        assertEquals(0, new BigDecimal(ori).compareTo(entry.getBigDecimal(side + "ori")));
        assertEquals(0, new BigDecimal(loc).compareTo(entry.getBigDecimal(side + "local")));
        assertEquals(new BigDecimal(rate), entry.getLocRate());
    }

    /**
     * Loads the gl_assist row by id and gives its value text.
     */
    private static String assgrpValue(long assgrpId) {
        return BusinessDataServiceHelper.loadSingle(assgrpId, "gl_assist").getString("value");
    }
}
