/*
 * Replacement of the base-data module's account-version dates: an account version valid from the
 * very beginning starts on the initial begin date (1900-01-01), and one with no end ends on the
 * open end date (2999-12-31). These are the values that bd_accountview startdate/enddate hold for
 * open bounds.
 */
package kd.fi.bd.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AccountVersionUtil {

    public static Date getInitBeginDate() {
        return new GregorianCalendar(1900, Calendar.JANUARY, 1).getTime();
    }

    public static Date getEndDate() {
        return new GregorianCalendar(2999, Calendar.DECEMBER, 31).getTime();
    }
}
