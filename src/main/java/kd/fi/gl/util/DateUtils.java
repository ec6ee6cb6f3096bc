/*
 * Small date helpers built on Calendar and SimpleDateFormat, using the default time zone. Parse
 * failures are rethrown as BOSException.
 */
package kd.fi.gl.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kd.fi.gl.exception.BOSException;

/**
 * 日期工具
 */
public class DateUtils {

    private DateUtils() {
    }

    /**
     * 当前时间
     */
    public static Date now() {
        return new Date();
    }

    /**
     * 按格式解析日期文本
     */
    public static Date stringToDate(String text, String pattern) {
        try {
            // A new formatter is made per call because SimpleDateFormat is not thread-safe. It is
            // lenient by default, so out-of-range fields roll over instead of failing.
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new BOSException(e);
        }
    }

    /**
     * 日期所在年份
     */
    public static int getYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * 日期所在月的最后一天（零点）
     */
    public static Date getMaxMonthDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // getActualMaximum gives the month's own length, e.g. 28 or 29 for February depending on
        // the year.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
