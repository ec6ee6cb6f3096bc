package kd.fi.gl.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.gl.autotrans.FinalProcessAssgrp;

/** The period-end scheme helpers on auto-transfer scheme AT-01; the rates for February 2024's adjustment. */
class PeriodEndUtilTest {

    @Test
    void schemeMessagesVouchersLeafValuesAndCombinations() {
        Host.start("src/test/resources/periodend/book.sql", "src/test/resources/periodend/autotrans.sql");
        DynamicObject scheme = BusinessDataServiceHelper.loadSingle(901L, "gl_autotrans");
        assertEquals("组织“Head office 100”，账簿“Main book MAIN”下方案“AT-01”，没有可结转的金额。",
                FinalProcessUtil.formatMessage(scheme, "没有可结转的金额"));
        assertEquals("组织“Head office 100”，账簿“Main book MAIN”，已结账。",
                FinalProcessUtil.formatOrgBookMessage(scheme, "bookstype", "已结账。"));
        // a percent sign in the message is kept as it is
        assertEquals("组织“Head office 100”，账簿“Main book MAIN”下方案“AT-01”，转出比例为100%。",
                FinalProcessUtil.formatMessage(scheme, "转出比例为100%"));
        assertEquals("组织“Head office 100”，账簿“Main book MAIN”，转出比例为100%。",
                FinalProcessUtil.formatOrgBookMessage(scheme, "bookstype", "转出比例为100%"));
        // its voucher is in January
        assertTrue(FinalProcessUtil.isExistVoucher(901L));
        assertTrue(FinalProcessUtil.isExistVchAfterCurPeriod(901L, 120240001L));
        assertFalse(FinalProcessUtil.isExistVchAfterCurPeriod(901L, 120240002L));
        // cost centre 2001 on a transfer row is not a leaf
        assertTrue(FinalProcessUtil.isComAssistExistsNoLeaf(new ExtendedDataEntity(scheme)));
        scheme.getDynamicObjectCollection("autotransentry").get(1).set("comassist1_id", 2002L);
        assertFalse(FinalProcessUtil.isComAssistExistsNoLeaf(new ExtendedDataEntity(scheme)));
        // an empty list is one 0 slot; 3 x 2 values exceed the limit of 4 combinations
        List<List<Object>> product = FinalProcessUtil.getCartesianProduct(
                Arrays.asList(Arrays.asList("a", "b"), Collections.emptyList(), Collections.singletonList("x")));
        assertEquals(Arrays.asList(Arrays.asList("a", 0L, "x"), Arrays.asList("b", 0L, "x")), product);
        assertThrows(KDBizException.class,
                () -> FinalProcessAssgrp.create("{\"f000001\":[1,2,3],\"f000002\":[4,5]}").getHgIds());
    }

    @Test
    void latestDirectRateOfEachCurrencyByTheCurrentPeriodsEnd() {
        Host.start("src/test/resources/periodend/book.sql", "src/test/resources/periodend/rates.sql");
        Map<Long, GLPeriodEnd.AdjExchRateLatest> rates = GLAdjustExchangeRateUtil.fetchInitData(1L, 1L).get("adjExchRate");
        // USD: 2024-02-01 in convert mode 1 over mode 0 and over 2023-12-01; March's and table 2's not yet
        // EUR: 2024-01-15; JPY is quoted indirectly
        assertEquals(2, rates.size());
        assertEquals(0, new BigDecimal("7.16").compareTo(rates.get(2L).getRate()));
        assertEquals("2024-02-01", String.format("%tF", rates.get(2L).getEffectdate()));
        assertEquals("EUR", rates.get(4L).getCyNumber());
        assertEquals(0, new BigDecimal("7.80").compareTo(rates.get(4L).getRate()));
    }
}
