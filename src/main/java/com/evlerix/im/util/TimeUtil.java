/*
 * Formats timestamps for chat and state lists, with Chinese patterns in the device's default time
 * zone. formatTime and formatDate both choose their form from daysAgo and sameYear. daysAgo counts
 * the calendar days between the time's midnight and today's midnight, and sameYear compares
 * calendar years.
 */
package com.evlerix.im.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示格式
 */
public class TimeUtil {

    /**
     * Today "14:05", yesterday "昨天 14:05", earlier this year "3月8日 14:05", other years
     * "2015年3月8日 14:05".
     */
    public static CharSequence formatTime(long time) {
        // The clock part is computed once and reused by every case.
        String clock = format("HH:mm", time);
        switch (daysAgo(time)) {
            case 0:
                return clock;
            case 1:
                return "昨天 " + clock;
            // Also covers future days, whose daysAgo is negative; a time tomorrow shows with its
            // date.
            default:
                if (sameYear(time)) {
                    return format("M月d日 ", time) + clock;
                }
                return format("yyyy年M月d日 ", time) + clock;
        }
    }

    /**
     * The time line shown between chat messages, in the same form as formatTime.
     */
    public static String formatMsgTime(long time) {
        return formatTime(time).toString();
    }

    /**
     * The date of a day divider: "今天", "昨天", "3月8日" this year, "2015年3月8日" before.
     */
    public static CharSequence formatDate(long time) {
        switch (daysAgo(time)) {
            case 0:
                return "今天";
            case 1:
                return "昨天";
            default:
                if (sameYear(time)) {
                    return format("M月d日", time);
                }
                return format("yyyy年M月d日", time);
        }
    }

    private static String format(String pattern, long time) {
        // A new SimpleDateFormat is made per call, so no instance is shared between threads.
        // Locale.CHINA fixes the locale, and the default time zone applies.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * Whole calendar days between the day of time and today; negative for future days.
     */
    private static int daysAgo(long time) {
        Calendar then = startOfDay(time);
        Calendar today = startOfDay(System.currentTimeMillis());
        long diff = today.getTimeInMillis() - then.getTimeInMillis();
        // Rounding instead of truncating absorbs days of 23 or 25 hours at daylight-saving
        // changes: 23 hours gives 0.958, which rounds to 1. Because both ends are midnights,
        // yesterday 23:59 seen at 00:01 counts as 1 day.
        return (int) Math.round(diff / (24d * 60 * 60 * 1000));
    }

    private static boolean sameYear(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        // 31 December of last year seen on 1 January has daysAgo 1, so it shows as yesterday
        // before the year check is reached.
        return then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }

    private static Calendar startOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
