/*
 * A date and time form field: tapping the row opens a wheel picker, and the chosen values are
 * written into the text as a formatted string. The yearType and timeType patterns from the
 * attributes decide whether the picker shows date and time, date only, or time only. The chosen
 * values are formatted by swapping tokens in those patterns. mCurDate and mCurTime remember the
 * last choice so the picker reopens at it. On submit, the shown text is sent under the widget id.
 */
package com.alvedex.android.workflow.formwidget.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.formwidget.bean.FormWidgetBean;
import com.alvedex.android.workflow.formwidget.bean.attributs.TimeAttributs;
import com.alvedex.android.workflow.formwidget.bean.params.FormDataFiledReq;
import com.alvedex.wheelpickerview.DateTimePicker;

/**
 * 时间选择组件
 */
public class TimeView extends AbstractFormWidgetView implements View.OnClickListener {
    private Logger logger = Logger.getLogger(TimeView.class);
    private LayoutInflater mInflater;
    private View rootView;
    private TextView tvName;
    private TextView tvValue;

    private Context mContext;
    /**
     * Format patterns from the attributes; which of them are non-empty chooses the picker mode in
     * showTimeDialog.
     */
    private String timeType;
    private String yearType;

    /**
     * Set to the current date and time when the view is built, not parsed from the stored field
     * value; each confirm updates them so the picker reopens at the last choice.
     */
    String mCurDate = DateTimePicker.getCurrentDate();
    String mCurTime = DateTimePicker.getCurrentTime();


    public TimeView(Context context, FormWidgetBean bean) {
        super(context, bean);

        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        initView();
        initData();
        initListener();
    }


    private void initView() {
        // Reuses the single-choice layout and its view ids for the label and value rows.
        rootView = mInflater.inflate(R.layout.oa_widget_single_choice_view, this, true);
        tvName = (TextView) rootView.findViewById(R.id.tv_widget_single_choice_view_name);
        tvValue = (TextView) rootView.findViewById(R.id.tv_widget_single_choice_view_value);
    }

    private void initListener() {
        rootView.setOnClickListener(this);

    }

    private void initData() {
        FormWidgetBean formWidgetBean = getFormWidgetBean();
        tvName.setText(formWidgetBean.getFieldName());
        // The stored field value is shown first, while the picker itself starts at mCurDate and
        // mCurTime.
        tvValue.setText(formWidgetBean.getFieldValue());

        String attributs = formWidgetBean.getAttributs();
        TimeAttributs timeAttributs = JSON.parseObject(attributs, TimeAttributs.class);
        yearType = timeAttributs.getYearType();
        timeType = timeAttributs.getTimeType();
        logger.d("yearType = " + yearType);
        logger.d("timeType = " + timeType);

        setValueHint(formWidgetBean);
    }

    private void setValueHint(FormWidgetBean formWidgetBean) {
        String hint;
        if (formWidgetBean.isRequired()) {
            hint = mContext.getString(R.string.single_choice_choose_required_tip);
        } else {
            hint = mContext.getString(R.string.single_choice_choose_tip);
        }
        tvValue.setHint(hint);
    }

    @Override
    public void onClick(View v) {
        showTimeDialog();
    }

    private void showTimeDialog() {
        DateTimePicker dateTimePicker = new DateTimePicker(mContext);


        // Three modes: both patterns set, date only, or time only; when both are empty, no dialog
        // opens.
        if (!TextUtils.isEmpty(timeType) && !TextUtils.isEmpty(yearType)) {
            dateTimePicker.selectDateTimeDialog(mCurDate, mCurTime, new DateTimePicker.ConfirmListener() {
                @Override
                public void onConfirm(Dialog dialog, int year, int month, int day, int hour, int minute, int second) {

                    mCurDate = DateTimePicker.formateDate(year, month, day);
                    mCurTime = DateTimePicker.formateTime(hour, minute, second);

                    // Tokens are swapped for zero-padded numbers, e.g. "yyyy-MM-dd" with month 3
                    // and day 5 gives "…-03-05"; the date and time parts are joined by a single
                    // space.
                    String value = yearType.replace("yyyy", year + "").replace("MM", month < 10 ? "0" + month : month + "").replace("dd", day < 10 ? "0" + day : day + "");
                    // A token missing from the pattern is simply dropped: "HH:mm" leaves out the
                    // seconds.
                    String value2 = timeType.replace("HH", hour < 10 ? "0" + hour : hour + "").replace("mm", minute < 10 ? "0" + minute : minute + "").replace("ss", second < 10 ? "0" + second : second + "");
                    value = value + " " + value2;

                    tvValue.setText(value);
                    dialog.dismiss();
                }
            });
        } else if (TextUtils.isEmpty(timeType) && !TextUtils.isEmpty(yearType)) {
            dateTimePicker.selectDateDialog(mCurDate, new DateTimePicker.ConfirmListener() {
                @Override
                public void onConfirm(Dialog dialog, int year, int month, int day, int hour, int minute, int second) {

                    mCurDate = DateTimePicker.formateDate(year, month, day);

                    // Date-only mode: only mCurDate changes, and the time arguments are ignored.
                    String value = yearType.replace("yyyy", year + "").replace("MM", month < 10 ? "0" + month : month + "").replace("dd", day < 10 ? "0" + day : day + "");

                    tvValue.setText(value);
                    dialog.dismiss();
                }
            });
        } else if (!TextUtils.isEmpty(timeType) && TextUtils.isEmpty(yearType)) {
            dateTimePicker.selectTimeDialog(mCurTime, new DateTimePicker.ConfirmListener() {
                @Override
                public void onConfirm(Dialog dialog, int year, int month, int day, int hour, int minute, int second) {

                    mCurTime = DateTimePicker.formateTime(hour, minute, second);
                    // Time-only mode: only mCurTime changes, and the date arguments are ignored.
                    String value = timeType.replace("HH", hour < 10 ? "0" + hour : hour + "").replace("mm", minute < 10 ? "0" + minute : minute + "").replace("ss", second < 10 ? "0" + second : second + "");

                    tvValue.setText(value);
                    dialog.dismiss();
                }
            });
        }

    }

    @Override
    public FormDataFiledReq getFormDataFiledReq() {
        FormDataFiledReq param = new FormDataFiledReq();
        param.setName(getFormWidgetBean().getId());
        // getText returns the shown text without the hint, so an unpicked field submits an empty
        // string.
        param.setValue(getValueText().toString().trim());
        return param;
    }

    @Override
    public TextView getValueView() {
        return tvValue;
    }


    @Override
    public CharSequence getValueText() {
        return tvValue.getText();
    }


}
