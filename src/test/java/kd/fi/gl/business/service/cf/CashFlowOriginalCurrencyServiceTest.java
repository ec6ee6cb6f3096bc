package kd.fi.gl.business.service.cf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.enums.CashFlowOriginalCurrencyEnableState;
import kd.fi.gl.interfaces.service.cf.ICashFlowOriginalCurrencyService;
import kd.fi.gl.util.DateUtils;

/** The cash-flow original-currency switch by period and by date. */
class CashFlowOriginalCurrencyServiceTest {

    @BeforeEach
    void load() {
        Host.start("src/test/resources/service/cashflow.sql");
    }

    @Test
    void onFromTheStartYearOfAnOrgWhoseParameterIsOn() {
        ICashFlowOriginalCurrencyService service = GLServiceFactory.getService(ICashFlowOriginalCurrencyService.class);
        // The start is June 2024, but only its year counts: January 2024 is on, December 2023 off.
        assertEquals(CashFlowOriginalCurrencyEnableState.ENABLED_WITH_BALANCE_CHECK, service.determineEnableState(1, 2, 101L));
        assertTrue(service.isBalance(1, 2, 101L));
        assertFalse(service.enableState(1, 2, 112L));
        assertFalse(service.enableState(2, 2, 101L), "parameter off");
        // By date: the book's period type gives the period that holds the date.
        assertTrue(service.enableState(1, 2, DateUtils.stringToDate("2024-02-15", "yyyy-MM-dd")));
        assertFalse(service.enableState(1, 2, DateUtils.stringToDate("2023-12-10", "yyyy-MM-dd")));
        assertFalse(service.enableState(3, 2, DateUtils.stringToDate("2024-02-15", "yyyy-MM-dd")), "no book");
    }
}
