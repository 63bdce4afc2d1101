/*
 * Converts between Unix-second timestamps, date strings and formatted text with SimpleDateFormat,
 * creating a new formatter on each call and using the China locale. Second-based methods multiply
 * by 1000L before building a Date. String methods parse with a caller pattern or a fixed
 * year-month-day pattern; on a parse failure they print the stack trace and return the input
 * string or 0 instead of throwing.
 */
package com.library.base.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

    private static final Locale locale = Locale.CHINA;

    public static String formatDateTime(int seconds) {
        // The long literal makes the product a long; an int timestamp of 1,700,000,000 multiplied
        // by an int 1000 would overflow.
        Date date = new Date(seconds * 1000L);
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY); // 24小时
        if (hour < 12) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
        } else {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
        }
    }

    public static String formatMonthDayTime(int seconds) {
        Date date = new Date(seconds * 1000L);
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(date);
        return new SimpleDateFormat("MM月dd日HH:mm", Locale.CHINA).format(date);
    }

    public static String formatDateTimeSeconds(Long seconds) {
        Date date = new Date(seconds * 1000L);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale).format(date);
    }


    /**
     * An empty or null date gives a fixed epoch-day string. Input not in year-month-day form is
     * returned unchanged after the exception is printed.
     */
    public static String reformatDate(String date, String pattern) {
        if (TextUtils.isEmpty(date)) {
            return "1970-01-01";
        }
        try {
            long ti = new SimpleDateFormat("yyyy-MM-dd", locale).parse(date).getTime();
            date = new SimpleDateFormat(pattern, locale).format(ti);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String formatShortDateTime(long seconds) {
        return new SimpleDateFormat("MM-dd HH:mm", locale).format(seconds * 1000L);
    }

    public static String formatDate(int seconds) {
        Date date = new Date(seconds * 1000L);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    public static String formatChineseDate(String date) {
        return reformatDate(date, "yyyy年MM月dd日");
    }

    /**
     * Returns epoch milliseconds, not seconds, and returns 0 when parsing fails or time is null,
     * so a failure cannot be told apart from the epoch itself.
     */
    public static long parseTime(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, locale).parse(time).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String formatNow(String pattern) {
        Date d = new Date();
        return new SimpleDateFormat(pattern, locale).format(d);
    }

    ///得到本月的最后一天.
    public static String getMonthEnd(String date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(sdf.parse(date));
            // getActualMaximum gives the real month length, such as 30, 31, or 28 or 29 for
            // February depending on the year. The 23:59:59 time appears only if the pattern has
            // time fields.
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
        return sdf.format(cal.getTime());
    }

    ///得到本月的第一天.
    public static String getMonthStart(String d, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(sdf.parse(d));
            cal.add(Calendar.MONTH, 0);
            // Only the day changes; formatting with the same pattern drops any field the pattern
            // lacks.
            cal.set(Calendar.DATE, 1);
        } catch (ParseException e) {
            e.printStackTrace();
            return d;
        }
        return sdf.format(cal.getTime());
    }
}
