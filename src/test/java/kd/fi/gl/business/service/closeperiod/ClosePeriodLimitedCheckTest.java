/*
 * Checks which orgs the close-period span check refuses to close up to a target period, on book
 * parameters loaded from a SQL script before each test. The answer depends on the
 * "gl.license.scenetype" system property. With SIT or DEV set, orgs far enough behind are listed,
 * and with PROD the same call lists none. Each test clears the property in a finally block, so one
 * test's scene cannot leak into the next.
 */
package kd.fi.gl.business.service.closeperiod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.interfaces.service.closeperiod.IClosePeriodLimitedCheck;

/** The close-period span check. */
class ClosePeriodLimitedCheckTest {

    @BeforeEach
    void load() {
        Host.start("src/test/resources/service/bookparam-closeperiod.sql");
    }

    @Test
    void orgsMoreThanThreePeriodsBehindAreListedInSitAndDevScenesOnly() {
        IClosePeriodLimitedCheck check = GLServiceFactory.getService(IClosePeriodLimitedCheck.class);
        List<Long> orgs = List.of(1L, 2L, 3L, 4L);
        try {
            // 1 and 3 (in its own period type) are five periods behind June, 2 three; 4 keeps another book type.
            System.setProperty("gl.license.scenetype", "SIT");
            // Org 2, exactly three periods behind, is not listed, so only a gap of more than three
            // counts. Org 4 drops out because of its book type.
            assertEquals(List.of(1L, 3L), check.unableCloseOrgIds(orgs, 1L, 120240006L));
            System.setProperty("gl.license.scenetype", "PROD");
            // The same orgs and period under PROD give an empty list rather than null.
            assertEquals(List.of(), check.unableCloseOrgIds(orgs, 1L, 120240006L));
        } finally {
            System.clearProperty("gl.license.scenetype");
        }
    }

    @Test
    void anOrgAlreadyPastTheTargetIsNotListed() {
        try {
            System.setProperty("gl.license.scenetype", "DEV");
            // 1 is four periods behind May; 5 is already in June
            assertEquals(List.of(1L), GLServiceFactory.getService(IClosePeriodLimitedCheck.class)
                    .unableCloseOrgIds(List.of(1L, 5L), 1L, 120240005L));
        } finally {
            System.clearProperty("gl.license.scenetype");
        }
    }
}
