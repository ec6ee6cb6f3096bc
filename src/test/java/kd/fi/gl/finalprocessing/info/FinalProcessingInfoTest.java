package kd.fi.gl.finalprocessing.info;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.gl.common.Tuple;
import kd.fi.gl.common.VoucherEntryInfo;
import kd.fi.gl.common.VoucherInfo;
import kd.fi.gl.finalprocessing.amort.plantype.AbstractTargetEntryGenerator;

/** Amortisation amounts of schemes over January to April 2024; the auto-transfer voucher context. */
class FinalProcessingInfoTest {

    private static final AmortRowKey RENT_A = new AmortRowKey(11231L, 0L, new HashMap<>());
    private static final AmortRowKey RENT_B = new AmortRowKey(11232L, 0L, new HashMap<>());

    @Test
    void middlePeriodSplitsThePeriodAmountAndTheLastTakesWhatIsLeft() {
        Host.start("src/test/resources/periodend/book.sql", "src/test/resources/periodend/amort.sql");
        // February: CNY 250 of 1000 is a quarter, USD 140 * 250 / 1000 = 35; the last detail row takes the remainder
        AmortGenVchInfo february = amortInfo(701, null);
        assertFalse(february.isLastPeriod());
        assertAmounts("35", "250", february.getAmountForNow().getOriAmount(), february.getAmountForNow().getLocAmount());
        assertAmounts("11.67", "83.33", february.getTargetDetailInfoTable().get(RENT_A));
        assertAmounts("23.33", "166.67", february.getTargetDetailInfoTable().get(RENT_B));
        // destinations: 60 % over the two leaves of 6602, 40 % over 6601's two customer combinations
        Map<AmortRowKey, Tuple<BigDecimal, BigDecimal>> d1 = february.getDestDetailInfoTable().get("701-D1");
        assertEquals(Set.of(66021L, 66022L), d1.keySet().stream().map(AmortRowKey::getAccountId).collect(Collectors.toSet()));
        d1.values().forEach(amount -> assertAmounts("75", "75", amount));
        Map<AmortRowKey, Tuple<BigDecimal, BigDecimal>> d2 = february.getDestDetailInfoTable().get("701-D2");
        assertEquals(2, d2.keySet().stream().map(AmortRowKey::getAssgrpId).distinct().count());
        d2.values().forEach(amount -> assertAmounts("50", "50", amount));

        // the source row's entries, credited in USD at 83.33 / 11.67 = 7.140531
        VoucherInfo voucher = new VoucherInfo();
        Map<String, Object> params = new HashMap<>();
        params.put("amortInfo", february);
        params.put("targetRow", february.getTargetEntry().get(0));
        new AbstractTargetEntryGenerator() { }.build(params).generateEntry(voucher);
        List<VoucherEntryInfo> entries = voucher.getEntries();
        assertEquals(2, entries.size());
        assertEquals(11231L, entries.get(0).getAccount());
        assertAmounts("11.67", "83.33", entries.get(0).getCreOri(), entries.get(0).getCreLoc());
        assertEquals(new BigDecimal("7.140531"), entries.get(0).getLocRate());
        assertEquals("Rent", entries.get(1).getDesc());

        // April, the last: totals less January to March as recorded (11.67 / 83.33 and 23.33 / 166.67 each)
        AmortGenVchInfo april = amortInfo(702, "120240004");
        assertTrue(april.isLastPeriod());
        assertAmounts("0", "250", april.getAmountForNow().getOriAmount(), april.getAmountForNow().getLocAmount());
        assertAmounts("11.66", "83.34", april.getTargetDetailInfoTable().get(RENT_A));
        assertAmounts("23.34", "166.66", april.getTargetDetailInfoTable().get(RENT_B));

        // custom amounts: February's USD 120 at 7.10, halved over 6602's two leaves
        AmortGenVchInfo licence = amortInfo(703, null);
        assertAmounts("120", "852", licence.getAmountForNow().getOriAmount(), licence.getAmountForNow().getLocAmount());
        licence.getDestDetailInfoTable().get("703-D1").values().forEach(amount -> assertAmounts("60", "426", amount));
    }

    @Test
    void customAmountsAtAZeroSourceRateStillGoToEveryDestinationCombination() {
        Host.start("src/test/resources/periodend/book.sql", "src/test/resources/periodend/amort.sql");
        DynamicObject scheme = BusinessDataServiceHelper.loadSingle(703L, "gl_voucheramortacheme");
        scheme.getDynamicObjectCollection("targetaccounts").get(0).set("rate", BigDecimal.ZERO);
        OperateOption option = OperateOption.create();
        option.setVariableValue("inittable", "true");
        Map<AmortRowKey, Tuple<BigDecimal, BigDecimal>> d1 = new AmortGenVchInfo(scheme, option).getDestDetailInfoTable().get("703-D1");
        // February's USD 120 still halved over 6602's two leaves, at no local amount
        assertEquals(Set.of(66021L, 66022L), d1.keySet().stream().map(AmortRowKey::getAccountId).collect(Collectors.toSet()));
        d1.values().forEach(amount -> assertAmounts("60", "0", amount));
    }

    @Test
    void autoTransferSchemeGivesBookPeriodDateSourceAndTexts() {
        Host.start("src/test/resources/periodend/book.sql", "src/test/resources/periodend/autotrans.sql");
        DynamicObject scheme = BusinessDataServiceHelper.loadSingle(901L, "gl_autotrans");
        AutoTransGenVchInfo info = new AutoTransGenVchInfo(scheme, OperateOption.create());
        assertEquals(11L, info.getAccountBookInfo().getId());
        assertEquals(120240002L, info.getCurPeriodId());
        assertEquals("2024-02-29", String.format("%tF", info.getBizDate()));
        assertEquals("1", info.getSourceType());
        assertEquals("结转损益", info.getEntryDefaultDesc());
        assertEquals(1L, info.getVoucherTypeId());
        assertTrue(info.isLeafToLeaf());
        assertEquals(Collections.emptySet(), info.getComAssistFields());
        // a designated period wins; other transfer types are other sources with the automatic-transfer text
        OperateOption march = OperateOption.create();
        march.setVariableValue("designperiod", "120240003");
        scheme.set("transfertype", "3");
        info = new AutoTransGenVchInfo(scheme, march);
        assertEquals("2024-03-31", String.format("%tF", info.getBizDate()));
        assertEquals("e", info.getSourceType());
        assertEquals("自动转账", info.getEntryDefaultDesc());
    }

    private static AmortGenVchInfo amortInfo(long schemeId, String designPeriod) {
        OperateOption option = OperateOption.create();
        option.setVariableValue("inittable", "true");
        if (designPeriod != null) {
            option.setVariableValue("designperiod", designPeriod);
        }
        return new AmortGenVchInfo(BusinessDataServiceHelper.loadSingle(schemeId, "gl_voucheramortacheme"), option);
    }

    private static void assertAmounts(String ori, String loc, Tuple<BigDecimal, BigDecimal> amount) {
        assertAmounts(ori, loc, amount.item1, amount.item2);
    }

    private static void assertAmounts(String ori, String loc, BigDecimal actualOri, BigDecimal actualLoc) {
        assertEquals(0, new BigDecimal(ori).compareTo(actualOri), "original " + actualOri);
        assertEquals(0, new BigDecimal(loc).compareTo(actualLoc), "local " + actualLoc);
    }
}
