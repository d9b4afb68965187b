package com.alvedex.android.libs.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times for list rows: today as hour:minute, yesterday as 昨天, this year as month-day, else the full date.
 */
public class DateUtil {

    public static String getSessionTime(long timeMillis) {
        return format(timeMillis, "HH:mm");
    }

    /** As getSessionTime, but a time of today shows its seconds too. */
    public static String getSessionTimeSec(long timeMillis) {
        return format(timeMillis, "HH:mm:ss");
    }

    private static String format(long timeMillis, String todayPattern) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        String pattern;
        if (sameDay(now, then)) {
            pattern = todayPattern;
        } else {
            Calendar yesterday = (Calendar) now.clone();
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            if (sameDay(yesterday, then)) {
                return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(timeMillis));
            }
            pattern = now.get(Calendar.YEAR) == then.get(Calendar.YEAR) ? "MM-dd" : "yyyy-MM-dd";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeMillis));
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
