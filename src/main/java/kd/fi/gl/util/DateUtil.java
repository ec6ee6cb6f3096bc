/*
 * Truncates a date to midnight in the JVM's default time zone.
 */
package kd.fi.gl.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

    private DateUtil() {
    }

    /**
     * 当天零点
     */
    public static Date makeDateOnDayStrart(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Clears all four time fields, e.g. 15:30:12.345 becomes 00:00:00.000 on the same day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
