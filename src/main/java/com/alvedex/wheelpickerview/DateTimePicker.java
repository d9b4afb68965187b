/*
 * Shows bottom-anchored dialogs whose wheels pick a date, a time, or both, and reports the choice
 * through ConfirmListener.onConfirm. Each select method gets its layout from newDataDialog, wires
 * submit and cancel, then fills the wheels with initDateWheel and/or initTimeWheel before showing
 * the dialog. Wheel change listeners keep shared fields current: updateDays rebuilds the day wheel
 * for the chosen year and month, and updateTime copies the time wheels into mCurHour, mCurMinute
 * and mCurSecond, which the submit handlers read. Static helpers format and parse yyyy-MM-dd and
 * HH:mm:ss strings and do not use the dialogs.
 */
package com.alvedex.wheelpickerview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvedex.wheelpickerview.adapter.NumericWheelAdapter;
import com.alvedex.wheelpickerview.wheelview.OnWheelChangedListener;
import com.alvedex.wheelpickerview.wheelview.WheelView;
import com.brivazo.im.libs.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

public class DateTimePicker {
    /**
     * Used both to split incoming dates and to join outgoing ones; String.split treats it as a
     * regex, where "-" is a literal character.
     */
    static final String SPLIT_DATE = "-";
    private TextView submit, cancel;
    private Dialog dialog_time;
    private String[] dateType;
    private Context context;
    private String age;
    private String time;
    private int dialogStyle;
    /**
     * mCurYear, mCurMonth and mCurDay hold wheel indices, not calendar values, while the hour,
     * minute and second fields hold values equal to their indices; they live on the instance, so a
     * later dialog starts from what an earlier one left.
     */
    private int mCurYear, mCurMonth, mCurDay, mCurHour, mCurMinute, mCurSecond;
    StringBuffer buffer;
    private DateNumericAdapter yearAdapter;
    private DateNumericAdapter monthAdapter;
    private DateNumericAdapter dayAdapter;
    private DateNumericAdapter hourAdapter;
    private DateNumericAdapter minuteAdapter;
    private DateNumericAdapter secondAdapter;

    /*
     * 日期选择回调
     */
    public interface ConfirmListener {
        /**
         * month is 1-12 and day 1-31; the time-only dialog passes 0 for year, month and day.
         */
        public void onConfirm(Dialog dg, int year, int month, int day,
                              int hour, int minute, int second);
    }

    public DateTimePicker(Context context) {
        this.context = context;
        dialogStyle = R.style.Dialog_Fullscreen;
    }

    public DateTimePicker(Context context, int style) {
        this.context = context;
        dialogStyle = style;
    }

    /*
     * 根据wheelView的content解析当前选择的年月日
     */
    private int[] parseAge(final WheelView year, final WheelView month,
                           final WheelView day) {
        // 获取日期对象
        int[] array = new int[3];
        // The year is rebuilt as now + index, and 100 is subtracted below, which matches the year
        // wheel's lowest value of current year - 100.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)
                + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        // 计算当前的年龄
        int curYear = calendar.get(Calendar.YEAR);

        // Example: index 100 gives the current year, and index 70 gives 30 years earlier.
        array[0] = curYear - 100;
        array[1] = month.getCurrentItem() + 1;
        array[2] = day.getCurrentItem() + 1;
        return array;
    }

    /**
     * 弹出选日期
     */
    public void selectDateDialog(String defaultDate, final ConfirmListener confirmListener) {
        long startTime = System.currentTimeMillis();
        Log.d("TTTTT", "   startTime:" + startTime);
        // The dialog gets its layout here before any lookups, because findViewById runs on the
        // view this call returns.
        View dialogView = newDataDialog(R.layout.picker_date2);
        submit = (TextView) dialogView.findViewById(R.id.submit);
        cancel = (TextView) dialogView.findViewById(R.id.cancel);
        final WheelView year = (WheelView) dialogView.findViewById(R.id.year);
        year.setCyclic(true);
        final WheelView month = (WheelView) dialogView.findViewById(R.id.month);
        month.setCyclic(true);
        final WheelView day = (WheelView) dialogView.findViewById(R.id.day);
        day.setCyclic(true);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int[] array = parseAge(year, month, day);
                // Nothing in the date-only dialog updates the time fields, so they carry 0 or
                // whatever an earlier time dialog on this instance left.
                confirmListener.onConfirm(dialog_time, array[0],
                        array[1], array[2], mCurHour, mCurMinute, mCurSecond);
                dialog_time.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog_time.dismiss();
            }
        });

        // Runs after the handlers are attached and before show, so the wheels are populated when
        // the dialog first appears.
        initDateWheel(year, month, day, defaultDate);
        dialog_time.show();
        Log.d("TTTTT", "   time:" + (System.currentTimeMillis() - startTime));
    }

    private void initDateWheel(final WheelView year, final WheelView month, final WheelView day,
                               String defaultDate) {
        age = defaultDate;
        // 添加 wheelView 选中事件
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(year, month, day);
            }
        };

        // 获取日期对象
        Calendar calendar = Calendar.getInstance();

        int curYear = calendar.get(Calendar.YEAR);
        // 给定传递进来的 日期
        if (age != null && age.contains(SPLIT_DATE)) {
            String[] array = age.split(SPLIT_DATE);
            // Turns the given year into a wheel index: with the default year 30 before the current
            // one, 100 - 30 = 70.
            mCurYear = 100 - (curYear - Integer.parseInt(array[0]));
            mCurMonth = Integer.parseInt(array[1]) - 1;
            // Expects at least three numeric parts; a shorter string throws
            // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
            // Without a "-" the fields keep their earlier values, which start at 0.
            mCurDay = Integer.parseInt(array[2]) - 1;
        }

        // Entries 0 to 5 of this array go to the year, month, day, hour, minute and second wheels
        // through setTextType.
        dateType = context.getResources().getStringArray(R.array.date);
        // month
        monthAdapter = new DateNumericAdapter(context, 1, 12, mCurMonth);
        monthAdapter.setTextType(dateType[1]);
        month.setViewAdapter(monthAdapter);
        month.setCurrentItem(mCurMonth);
        month.addChangingListener(listener);

        // year
        yearAdapter = new DateNumericAdapter(context, curYear - 100,
                curYear + 100, mCurYear);
        // The year wheel spans current year - 100 to current year + 100, 201 items, so index 100
        // is the current year.
        yearAdapter.setTextType(dateType[0]);
        year.setViewAdapter(yearAdapter);
        year.setCurrentItem(mCurYear);
        year.addChangingListener(listener);

        // day
        calendar.set(Calendar.YEAR, curYear - 100 + year.getCurrentItem());
        // Day 1 is set before the month so a later day of today cannot roll over: on the 31st,
        // setting February would otherwise spill into March.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month.getCurrentItem());

        // Length of the chosen month, for example 29 for February in a leap year, sizes the day
        // wheel.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayAdapter = new DateNumericAdapter(context, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1);
        dayAdapter.setTextType(dateType[2]);
        day.setViewAdapter(dayAdapter);
        // mCurDay is applied unclamped here; only updateDays clamps a day to the month's length.
        day.setCurrentItem(mCurDay);
        day.addChangingListener(listener);
    }

    /*
     * 日期选择器（年月日），SelectDate/selectTime
     */
    @SuppressWarnings("deprecation")
    private View newDataDialog(int layoutId) {
        buffer = new StringBuffer();
        // The dialog is created once per picker and reused, so each select call replaces its
        // content view rather than building a new window.
        if (dialog_time == null) {
            dialog_time = new Dialog(context, dialogStyle);
            // Window features must be requested before content is set, which is why this only runs
            // when the dialog is first created.
            dialog_time.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(layoutId, null);

        // The context must be an Activity or this cast throws ClassCastException; the screen width
        // becomes the content's minimum width below.
        int windowsWid = ((Activity) context).getWindowManager()
                .getDefaultDisplay().getWidth();

        Window dialogWindow = dialog_time.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.x = 0;
        lp.y = 0;
        view.setMinimumWidth(windowsWid + 0);
        // Passing the window's own attributes as layout params keeps the bottom gravity and zero
        // offsets set above.
        dialog_time.setContentView(view, lp);
        return view;
    }

    /*
     * 根据wheelView的content更新当前日期与年龄，参见WheelViewListener调用
     */
    public void updateDays(WheelView year, WheelView month, WheelView day) {
        // Runs on every change of the year, month or day wheel, so the day wheel always has as
        // many items as the selected month has days.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR)
                - 100 + year.getCurrentItem());
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        dayAdapter = new DateNumericAdapter(context, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1);
        dayAdapter.setTextType(dateType[2]);
        day.setViewAdapter(dayAdapter);

        // Keeps the chosen day within the new month: day index 30 (the 31st) in a 30-day month
        // gives min(30, 31) = 30, so index 29.
        int days = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(days - 1, true);

        // 计算当前的年龄
        int curYear = calendar.get(Calendar.YEAR);
        // The calendar's year was set above by the same rule as parseAge: now + index - 100.
        String yearSep = curYear + "";
        String monthSep;
        String daySep;
        // Month and day are padded to two digits, so month index 2 becomes "03".
        if ((month.getCurrentItem() + 1) <= 9) {
            monthSep = "0" + String.valueOf(month.getCurrentItem() + 1);
        } else {
            monthSep = "" + String.valueOf(month.getCurrentItem() + 1);
        }

        if ((day.getCurrentItem() + 1) <= 9) {
            daySep = "0" + String.valueOf(day.getCurrentItem() + 1);
        } else {
            daySep = "" + String.valueOf(day.getCurrentItem() + 1);
        }
        // Stores the selection as yyyy-MM-dd in age.
        age = yearSep + SPLIT_DATE +
                monthSep + SPLIT_DATE +
                daySep;
    }

    /*
     * 根据wheelView的content更新当前时间，参见WheelViewListener调用
     */
    public void updateTime(WheelView hour, WheelView minute, WheelView second) {
        // The time wheels start at 0, so each index is already the hour, minute or second value.
        mCurHour = hour.getCurrentItem();
        mCurMinute = minute.getCurrentItem();
        mCurSecond = second.getCurrentItem();
        String hours;
        String minutes;
        String seconds;
        if (hour.getCurrentItem() <= 9) {
            hours = "0" + hour.getCurrentItem();
        } else {
            hours = "" + hour.getCurrentItem();
        }

        if (minute.getCurrentItem() <= 9) {
            minutes = "0" + minute.getCurrentItem();
        } else {
            minutes = "" + minute.getCurrentItem();
        }

        if (second.getCurrentItem() <= 9) {
            seconds = "0" + second.getCurrentItem();
        } else {
            seconds = "" + second.getCurrentItem();
        }

        // Stores the selection as HH:mm:ss, each part padded to two digits.
        time = hours + ":" + minutes + ":" + seconds;
    }

    public void initTimeWheel(final WheelView hour, final WheelView minute, final WheelView second,
                              String defaultDate) {
        time = defaultDate;
        // 获取日期对象
        Calendar calendar = Calendar.getInstance();

        // 添加wheelView选中事件
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateTime(hour, minute, second);
            }
        };

        // 给定传递进来的时间
        if (time != null && time.contains(":")) {
            // Accepts "H:m" or "H:m:s"; with only two parts mCurSecond keeps its earlier value,
            // and a non-numeric part throws NumberFormatException.
            String[] array = time.split(":");
            mCurHour = Integer.parseInt(array[0]);
            mCurMinute = Integer.parseInt(array[1]);
            if (array.length == 3) {
                mCurSecond = Integer.parseInt(array[2]);
            }
        }

        // time
        dateType = context.getResources().getStringArray(R.array.date);
        // Ranges 0-23 and 0-59 match 24-hour time; the last argument is the current clock value,
        // while the wheel's position comes from mCurHour below.
        hourAdapter = new DateNumericAdapter(context, 0, 23, calendar
                .get(Calendar.HOUR_OF_DAY));
        hourAdapter.setTextType(dateType[3]);
        hour.setViewAdapter(hourAdapter);
        hour.setCurrentItem(mCurHour);
        hour.addChangingListener(listener);

        minuteAdapter = new DateNumericAdapter(context, 0, 59, calendar
                .get(Calendar.MINUTE));
        minuteAdapter.setTextType(dateType[4]);
        minute.setViewAdapter(minuteAdapter);
        minute.setCurrentItem(mCurMinute);
        minute.addChangingListener(listener);

        secondAdapter = new DateNumericAdapter(context, 0, 59, calendar
                .get(Calendar.SECOND));
        secondAdapter.setTextType(dateType[5]);
        second.setViewAdapter(secondAdapter);
        second.setCurrentItem(mCurSecond);
        second.addChangingListener(listener);
    }

    /**
     * 弹出选时间
     */
    public void selectTimeDialog(String defaultDate, final ConfirmListener confirmListener) {
        // Same flow as the date dialog, but only the three time wheels are initialised.
        View dialogView = newDataDialog(R.layout.picker_time);
        submit = (TextView) dialogView.findViewById(R.id.submit);
        cancel = (TextView) dialogView.findViewById(R.id.cancel);
        final WheelView hour = (WheelView) dialogView.findViewById(R.id.dialog_time_hour);
        hour.setCyclic(true);
        final WheelView minute = (WheelView) dialogView.findViewById(R.id.dialog_time_minute);
        minute.setCyclic(true);
        final WheelView second = (WheelView) dialogView.findViewById(R.id.dialog_time_second);
        second.setCyclic(true);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only the time fields carry a selection here, so zeros stand in the date
                // positions of the callback.
                confirmListener.onConfirm(dialog_time, 0, 0,
                        0, mCurHour, mCurMinute, mCurSecond);
                dialog_time.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog_time.dismiss();
            }
        });

        initTimeWheel(hour, minute, second, defaultDate);
        dialog_time.show();

    }

    /**
     * 弹出选日期和时间
     */
    public void selectDateTimeDialog(final String defaultDate, String defaultTime,
                                     final ConfirmListener confirmListener) {
        View dialogView = newDataDialog(R.layout.picker_date_time);

        submit = (TextView) dialogView.findViewById(R.id.submit);
        cancel = (TextView) dialogView.findViewById(R.id.cancel);

        final WheelView year = (WheelView) dialogView.findViewById(R.id.year);
        year.setCyclic(true);
        final WheelView month = (WheelView) dialogView.findViewById(R.id.month);
        month.setCyclic(true);
        final WheelView day = (WheelView) dialogView.findViewById(R.id.day);
        day.setCyclic(true);

        final WheelView hour = (WheelView) dialogView.findViewById(R.id.dialog_time_hour);
        hour.setCyclic(true);
        final WheelView minute = (WheelView) dialogView.findViewById(R.id.dialog_time_minute);
        minute.setCyclic(true);
        final WheelView second = (WheelView) dialogView.findViewById(R.id.dialog_time_second);
        second.setCyclic(true);

        // initTimeWheel assigns time from defaultTime again, so this line does not change the
        // result.
        time = defaultTime;

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int[] array = parseAge(year, month, day);
                confirmListener.onConfirm(dialog_time, array[0],
                        array[1], array[2], mCurHour, mCurMinute, mCurSecond);
                dialog_time.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog_time.dismiss();
            }
        });

        // The date wheels are set up before the time wheels; both use the dateType array that
        // initDateWheel and initTimeWheel each reload.
        initDateWheel(year, month, day, defaultDate);
        initTimeWheel(hour, minute, second, defaultTime);
        dialog_time.show();

    }

    /**
     * Loads digits as wheel items
     */
    private class DateNumericAdapter extends NumericWheelAdapter {
        // Index of current item
        int currentItem;
        // Index of item to be highlighted
        int currentValue;

        /**
         * Constructor
         */
        public DateNumericAdapter(Context context, int minValue, int maxValue,
                                  int current) {
            // The value range is passed to NumericWheelAdapter, and every wheel of this picker
            // uses text size 15.
            super(context, minValue, maxValue);
            this.currentValue = current;
            setTextSize(15);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public CharSequence getItemText(int index) {
            // Records the last index whose text was requested.
            currentItem = index;
            return super.getItemText(index);
        }

    }

    /**
     * 获取当前日期
     *
     * @return yyyy-MM-dd
     */

    public static String getCurrentDate() {
        // Uses the default locale and time zone, giving yyyy-MM-dd for today.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        return sdf.format(new Date());
    }

    /**
     * 获取当前时间
     */
    public static String getCurrentTime() {
        // 24-hour hours and minutes only, without seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(new Date());
    }

    /**
     * 格式化时间
     *
     * @return 格式 yyyy-MM-dd
     */
    public static String formateDate(int year, int month, int day) {
        // Uses "-" as the separator, so the result matches what initDateWheel can parse.
        return formateDate(year, month, day, SPLIT_DATE);
    }

    public static String formateDate(int year, int month, int day, String separator) {
        String newDate;
        String yearSep = "" + year;
        String monthSep;
        String daySep;

        // Values of 9 or less get a leading zero, so month 3 becomes "03" while 12 stays "12".
        if (month <= 9) {
            monthSep = "0" + month;
        } else {
            monthSep = month + "";
        }
        if (day <= 9) {
            daySep = "0" + day;
        } else {
            daySep = day + "";
        }
        newDate = yearSep + separator + monthSep + separator + daySep;
        return newDate;
    }

    /**
     * 选择时间的转换成毫秒数
     */
    public static long getPickTimeMillis(String dateStr) {
        // 默认 yyyy-MM-dd
        long result = 0;
        // Returns 0 when the string has fewer than three "-"-separated parts; non-numeric parts
        // throw NumberFormatException.
        String[] dates = dateStr.split(SPLIT_DATE);
        if (dates != null && dates.length >= 3) {
            int year = Integer.parseInt(dates[0]);
            int month = Integer.parseInt(dates[1]);
            int day = Integer.parseInt(dates[2]);
            Calendar calendar = Calendar.getInstance();
            // Calendar numbers months from 0, so the parsed month is shifted down by one.
            calendar.set(year, month - 1, day);
            // Only year, month and day are set, so the result keeps the current hour, minute,
            // second and millisecond of the moment it is called.
            result = calendar.getTimeInMillis();
        }

        return result;
    }


    /**
     * 转换日期样式,将yyyy/MM/dd转成yyyy-MM-dd
     */
    public static String convertDateFormate(String old, String separator) {
        String result = null;
        if (old != null && old.contains(separator)) {
            // Pattern.quote makes separators such as "." or "/" match literally instead of as
            // regex syntax.
            String[] array = old.split(Pattern.quote(separator));
            if (array.length >= 3) {
                int year = Integer.parseInt(array[0]);
                int month = Integer.parseInt(array[1]);
                int day = Integer.parseInt(array[2]);
                result = formateDate(year, month, day, "-");
            }
        }
        // null when the input is null, lacks the separator, or has fewer than three parts.
        return result;
    }


    public static String formateTime(int hour, int minute, int second) {
        String hours;
        String minutes;
        String seconds;
        String times;
        times = hour + "";
        // Each part is padded to two digits, so (9, 5, 30) gives "09:05:30".
        if (hour <= 9) {
            hours = "0" + hour;
        } else {
            hours = hour + "";
        }
        if (minute <= 9) {
            minutes = "0" + minute;
        } else {
            minutes = minute + "";
        }
        if (second <= 9) {
            seconds = "0" + second;
        } else {
            seconds = second + "";
        }
        times = hours + ":" + minutes + ":" + seconds;
        return times;
    }

}
