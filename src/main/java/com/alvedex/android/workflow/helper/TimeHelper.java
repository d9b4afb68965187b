/*
 * Formats epoch-millisecond times as display text, using patterns from string resources or the
 * medium date-time style. Every formatter uses Locale.CHINA and the device's default time zone.
 */
package com.alvedex.android.workflow.helper;

import android.content.Context;

import com.alvedex.android.workflow.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeHelper {

    /**
     * 以中等长度的日期时间格式输出指定时间
     * @param context 应用上下文
     * @param time 获取具体时间
     * @return 时间字符串
     */
    public static String getDistance(Context context, long time) {

        SimpleDateFormat sdfInLessAWeek = new SimpleDateFormat(
                context.getString(R.string.format_time_2), Locale.CHINA);
        SimpleDateFormat sdfInAWeekToAYear = new SimpleDateFormat(
                context.getString(R.string.format_time_3), Locale.CHINA);
        SimpleDateFormat sdfInAYear = new SimpleDateFormat(
                context.getString(R.string.format_time_4), Locale.CHINA);
        DateFormat dateTimeFormat = SimpleDateFormat.getDateTimeInstance(
                SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM, Locale.CHINA);

        Date curDate = new Date();
        Date date = new Date(time);
        long days = (curDate.getTime() - date.getTime()) / 86400000L;

        // Returns the medium date and time style for Locale.CHINA, however far the time is from
        // now.
        return dateTimeFormat.format(date);
    }

    public static String formatTime(Context context, long time) {
        // A new SimpleDateFormat is built on each call, so callers never share one formatter
        // instance; the pattern comes from format_time_1.
        SimpleDateFormat sdf = new SimpleDateFormat(
                context.getString(R.string.format_time_1), Locale.CHINA);
        // format(Object) takes the boxed long as epoch milliseconds.
        String timeStr = sdf.format(time);
        return timeStr;
    }

    public static String formatTime2(Context context, long time) {
        // Works the same as formatTime, but with the pattern from format_time_5.
        SimpleDateFormat sdf = new SimpleDateFormat(
                context.getString(R.string.format_time_5), Locale.CHINA);
        String timeStr = sdf.format(time);
        return timeStr;
    }
}
