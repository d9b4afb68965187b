/*
 * Formats epoch-millisecond times as date strings and checks whether a creation time plus a number
 * of days has passed. Day counts become milliseconds as days × 86,400,000.
 */
package com.alvedex.android.libs.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {


    public static String format(long milliseconds, String pattern) {
        // A new SimpleDateFormat is made per call, so calls share no formatter; the Chinese locale
        // fixes month and day names, while the time zone stays the device default.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        return sdf.format(milliseconds);
    }


    /**
     * 月-日, e.g. "03-15".
     */
    public static String formatMMDD(long milliseconds) {
        return format(milliseconds, "MM-dd");
    }

    /**
     * 获取系统时间 格式为："yyyy-MM-dd HH:mm"
     */
    public static String getTimeStr() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String str = formatter.format(curDate);
        return str;
    }

    /**
     * 取创建时间往后几天的日期
     *
     * @param activateDays  有效天数
     * @param ctimeFromLong 创建时间
     */
    public static String getFileVilidTime(int activateDays, long ctimeFromLong) {
        //创建时间往后activateDays天
        long date = activateDays * 24L * 60L * 60L * 1000L;
        // Example: 3 days adds 259,200,000 ms to the creation time; the 24L operand makes the
        // product long, so large day counts do not wrap.
        final Date date1 = new Date();
        date1.setTime(ctimeFromLong + date);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        final String dueDateStr = dateFormat.format(date1);
        return dueDateStr;
    }

    /**
     * 判断是否在有效期内
     * @param cTime 创建时间
     * @param activateDays 有效天数
     * @param verifyTime 验证时的时间
     */
    public static boolean isFileInVilidTime(long cTime,int activateDays,long verifyTime){
        long date = activateDays * 24L * 60L * 60L * 1000L;
        // Strictly before the end: a verifyTime exactly at cTime plus the period counts as outside
        // it.
        boolean isAuth = verifyTime<cTime+date? true:false;
        return isAuth;
    }

}
