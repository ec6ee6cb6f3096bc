/*
 * Queries accounts through AccountQuerySDKImpl with a single AccountQueryParam that is changed
 * between calls, so each call also carries the settings left by earlier steps.
 */
package kd.fi.gl.business.service.account;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.ext.fi.bd.DataSetDTO;
import kd.bos.ext.fi.bd.account.AccountQueryParam;
import kd.fi.gl.util.DateUtils;

/** The account-query SDK answers through the account query facade. */
class AccountQuerySDKImplTest {

    @BeforeEach
    void load() {
        Host.start("src/test/resources/service/account.sql");
    }

    private static List<Long> ids(DataSetDTO result) {
        // Sorted so that the comparison does not depend on row order.
        return result.getRows().stream().map(r -> (Long) r.get("id")).sorted().collect(Collectors.toList());
    }

    @Test
    void versionsValidAtTheCutOffTheEndDateWinning() {
        AccountQueryParam param = new AccountQueryParam();
        param.setSelectFields("id,name");
        param.setUseOrgIds(List.of(1L));
        param.setAccountTableId(1);
        param.setEndPeriodId(101L);
        AccountQuerySDKImpl sdk = new AccountQuerySDKImpl();
        // For org 1 with the cut-off at period 101, only ids 11 and 13 qualify.
        assertEquals(List.of(11L, 13L), ids(sdk.query(param)));
        param.setLongNums(Set.of("1001"));
        param.setEndPeriodId(102L);
        // Period 102 with long number 1001 brings in id 12 beside 11 and 13.
        assertEquals(List.of(11L, 12L, 13L), ids(sdk.queryAllSubordinateWithHistory(param)));
        // A date set beside the period cuts off instead of it; org 2 also uses bank 1002.
        param.setEndPeriodId(101L);
        param.setEndDate(DateUtils.stringToDate("2024-02-15", "yyyy-MM-dd"));
        param.setUseOrgIds(List.of(2L));
        // The long number 1001 set earlier is still on the param for this call.
        assertEquals(List.of(12L, 13L, 14L), ids(sdk.query(param)));
    }
}
