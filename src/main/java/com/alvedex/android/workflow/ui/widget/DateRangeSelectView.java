/*
 * Lets the user pick a start date and an end date, each through its own DateTimePicker dialog
 * opened by tapping the matching row. Both dates start as DateTimePicker.getCurrentDate() and are
 * kept as formatted strings, which the getters return and the labels show. The constructor
 * inflates the layout, reads the nameText attribute into the title label, then wires the two click
 * targets. This order matters because readAttrs and initListener use views that initView finds.
 * isValidSearchTime compares any two such strings and does not read the stored dates.
 */
package com.alvedex.android.workflow.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvedex.android.workflow.R;
import com.alvedex.wheelpickerview.DateTimePicker;

public class DateRangeSelectView extends FrameLayout implements View.OnClickListener{

    private CharSequence mNameText;

    private Context mContext;

    private TextView tvName;
    private LinearLayout llStartDate;
    private TextView tvStartDate;
    private LinearLayout llEndDate;
    private TextView tvEndDate;

    /**
     * Field initializers run before the constructor body, so initView can show these values right
     * away.
     */
    private String curStartDateStr = DateTimePicker.getCurrentDate();
    private String curEndDateStr = DateTimePicker.getCurrentDate();

    public DateRangeSelectView(Context context) {
        this(context, null);
    }

    public DateRangeSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateRangeSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
        readAttrs(attrs, defStyleAttr);
        initListener();
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.oa_widget_date_range_select_view, this, true);

        tvName = (TextView) findViewById(R.id.tv_widget_date_range_select_view_name);
        llStartDate = (LinearLayout) findViewById(R.id.ll_widget_date_range_select_view_start_date);
        tvStartDate = (TextView) findViewById(R.id.tv_widget_date_range_select_view_start_date);
        llEndDate = (LinearLayout) findViewById(R.id.ll_widget_date_range_select_view_end_date);
        tvEndDate = (TextView) findViewById(R.id.tv_widget_date_range_select_view_end_date);

        tvStartDate.setText(curStartDateStr);
        tvEndDate.setText(curEndDateStr);

    }

    /**
     * Only nameText is read; if it is absent, mNameText stays null and the title label gets null
     * text.
     */
    private void readAttrs(AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.DateRangeSelectView, defStyleAttr, 0);
        int n = ta.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = ta.getIndex(i);
            if (attr == R.styleable.DateRangeSelectView_nameText) {
                mNameText = ta.getText(attr);
            }
        }
        // Recycled once the loop is done; the text was already copied into mNameText, so the label
        // can still use it.
        ta.recycle();

        tvName.setText(mNameText);
    }

    private void initListener() {
        llStartDate.setOnClickListener(this);
        llEndDate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id because both rows share this view as their listener.
        int vid = v.getId();
        if (vid == R.id.ll_widget_date_range_select_view_start_date) {
            showStartDateDialog();
        } else if (vid == R.id.ll_widget_date_range_select_view_end_date) {
            showEndDateDialog();
        }
    }

    private void showStartDateDialog() {
        DateTimePicker dateTimePicker = new DateTimePicker(mContext);

        // The dialog opens on the current start string; confirming stores and shows the newly
        // formatted date and ignores hour, minute and second. The stored value changes only in
        // onConfirm, so leaving the dialog without confirming keeps it.
        dateTimePicker.selectDateDialog(curStartDateStr, new DateTimePicker.ConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog, int year, int month, int day, int hour, int minute, int second) {
                curStartDateStr = DateTimePicker.formateDate(year, month, day);
                tvStartDate.setText(curStartDateStr);
                dialog.dismiss();
            }
        });

    }

    private void showEndDateDialog() {
        DateTimePicker dateTimePicker = new DateTimePicker(mContext);

        // Same flow as the start picker, but for the end date only; the two dates are not checked
        // against each other here.
        dateTimePicker.selectDateDialog(curEndDateStr, new DateTimePicker.ConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog, int year, int month, int day, int hour, int minute, int second) {
                curEndDateStr = DateTimePicker.formateDate(year, month, day);
                tvEndDate.setText(curEndDateStr);
                dialog.dismiss();
            }
        });
    }

    public String getCurStartDateString() {
        return curStartDateStr;
    }

    public String getCurEndDateString() {
        return curEndDateStr;
    }

    /**
     * 判断所选日期是否合法
     * @param startDate
     * @param endDate
     * @return
     */
    public boolean isValidSearchTime(String startDate, String endDate) {
        // Both strings are converted to milliseconds and compared. Equal dates count as valid, so
        // only an end strictly before the start returns false. For example, a start one day after
        // the end gives end < start and false.
        long start = DateTimePicker.getPickTimeMillis(startDate);
        long end = DateTimePicker.getPickTimeMillis(endDate);
        if (end < start) {
            return false;
        }
        return true;
    }
}
