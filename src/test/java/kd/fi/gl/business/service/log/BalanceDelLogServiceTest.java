/*
 * Checks that saving deletion logs for org 1 and book type 2 writes one t_gl_baldellog row per
 * balance row of that book. Both the account-balance service and the cash-flow-balance service are
 * covered. The rows are read back ordered by balance id and compared field by field as text.
 */
package kd.fi.gl.business.service.log;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.fi.gl.business.GLServiceFactory;

/** The deletion logs of a book's account and cash-flow balances. */
class BalanceDelLogServiceTest {

    @BeforeEach
    void load() {
        Host.start("src/test/resources/service/dellog.sql");
    }

    @Test
    void everyBalanceRowOfTheBookIsLogged() {
        // Both services get the same org and book, and each marks its rows with its own ftype,
        // acct or cfitem.
        GLServiceFactory.getService(AcctBalanceDelLogServiceImpl.class).saveDeleteLog(1, 2);
        GLServiceFactory.getService(CfBalanceDelLogServiceImpl.class).saveDeleteLog(1, 2);
        List<Map<String, Object>> logs = Host.show("select ftype, fbalid, fitemid, fassgrpid, fmeasureunitid, fperiodid,"
                + " fendperiodid, fcomassist1id, fcomassist2id from t_gl_baldellog"
                + " where forgid = 1 and fbooktypeid = 2 order by fbalid");
        assertEquals(4, logs.size(), "rows of other orgs and book types are not logged: " + logs);
        // The second row, with fields in select order: type acct, balance 12, item 1002, assist
        // group 501, measure unit 8, period 102, end period 999999, and common assists 61 and 62.
        assertEquals("[acct, 12, 1002, 501, 8, 102, 999999, 61, 62]", logs.get(1).values().toString());
        // The cash-flow row logs 0 for the measure unit and for the second common assist.
        assertEquals("[cfitem, 22, 3002, 502, 0, 102, 999999, 61, 0]", logs.get(3).values().toString());
    }
}
