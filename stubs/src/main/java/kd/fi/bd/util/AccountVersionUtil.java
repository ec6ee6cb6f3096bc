/*
 * Replacement of the base-data module's account-version dates: an account version valid from the
 * very beginning starts on the initial begin date (1900-01-01), and one with no end ends on the
 * open end date (2999-12-31). These are the values that bd_accountview startdate/enddate hold for
 * open bounds. listAccountFullVersion reads the versions of an account from bd_accountview.
 */
package kd.fi.bd.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class AccountVersionUtil {

    public static Date getInitBeginDate() {
        return new GregorianCalendar(1900, Calendar.JANUARY, 1).getTime();
    }

    public static Date getEndDate() {
        return new GregorianCalendar(2999, Calendar.DECEMBER, 31).getTime();
    }

    /**
     * Every version of the account (the bd_accountview rows that share its master id), itself
     * included, with the given fields; an account without a master id is its own only version.
     */
    public static DynamicObjectCollection listAccountFullVersion(long accountId, Long masterId, String number,
                                                                 Long orgId, String fields) {
        QFilter filter = masterId == null || masterId == 0L ? new QFilter("id", QCP.equals, accountId)
                : new QFilter("masterid", QCP.equals, masterId);
        return QueryServiceHelper.query("bd_accountview", fields, new QFilter[]{filter}, "id");
    }
}
