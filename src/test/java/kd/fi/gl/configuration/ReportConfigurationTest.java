package kd.fi.gl.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;

/** Report settings come from a hint, then the bill parameter, then the default. */
class ReportConfigurationTest {

    @BeforeEach
    void load() {
        Host.start("src/test/resources/service/registry.sql");
    }

    @Test
    void aHintWinsOverTheBillParameterWhichWinsOverTheDefault() {
        assertEquals("gl_balance", ReportConfiguration.getBalEntity());
        assertEquals(2000, ReportConfiguration.ACCBAL_DISPLAY_LIMIT.getInt());
        assertFalse(ReportConfiguration.ENABLE_ACC_BAL_TREE.getBoolean());
        assertEquals(100000, ReportConfiguration.SUBSIDIARY_DISPLAY_LIMIT.getInt());
    }
}
