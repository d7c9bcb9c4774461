package com.altenor.stepcount.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date strings of the app. Times are epoch seconds unless a name says ms; day keys are yyyyMMdd.
 * Weeks start on Monday.
 */
public class TimeUtils {

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(millis);
    }

    private static Calendar parseDay(String yyyyMMdd) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(yyyyMMdd));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return c;
    }

    /** Day key, e.g. 20261217. */
    public static String getYYMMDD(long seconds) {
        return format("yyyyMMdd", seconds * 1000);
    }

    /** Title of a day, e.g. 2026-12-17. */
    public static String getDateTime(long seconds) {
        return format("yyyy-MM-dd", seconds * 1000);
    }

    /** Date of the daily report, e.g. 2026年12月17日. */
    public static String getYMD(long seconds) {
        return format("yyyy年MM月dd日", seconds * 1000);
    }

    /** The Monday-to-Sunday week holding the day, e.g. 2026.12.14-12.20. */
    public static String getThisWeekDate(String yyyyMMdd) {
        Calendar c = parseDay(yyyyMMdd);
        int fromMonday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DAY_OF_MONTH, -fromMonday);
        String start = format("yyyy.MM.dd", c.getTimeInMillis());
        c.add(Calendar.DAY_OF_MONTH, 6);
        return start + "-" + format("MM.dd", c.getTimeInMillis());
    }

    /** The month holding the day, e.g. 2026年12月. */
    public static String getThisMonthDate(String yyyyMMdd) {
        return format("yyyy年MM月", parseDay(yyyyMMdd).getTimeInMillis());
    }

    /** Walking time as hours:minutes, e.g. 3,900,000 ms gives 01:05. */
    public static String getHHMMbyMS(float ms) {
        long minutes = (long) (ms / 60000);
        return String.format(Locale.CHINA, "%02d:%02d", minutes / 60, minutes % 60);
    }
}
