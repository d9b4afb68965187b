/*
 * Shows a bottom-anchored dialog with one wheel of three numbered items rendered as female, male
 * or unset, and returns the chosen index through ConfirmListener.onConfirm. selectDateDialog picks
 * a starting label from its two string arguments, maps it to an index, positions the wheel, and
 * attaches a listener that calls updateSex on every change. updateSex keeps mCurSex and userSex in
 * step with the wheel, and mCurSex is what submit reports. The inner adapter swaps each item's
 * numeric text for its label through getCurrentSex.
 */
package com.alvedex.wheelpickerview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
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

public class SexPicker {
    private TextView submit, cancel;
    private Dialog dialog_time;
    private Context context;
    private String userSex;
    private int dialogStyle;
    /**
     * Index reported on submit: 0 female, 1 male, 2 unset, matching the constants below.
     */
    private int mCurSex = 1;
    StringBuffer buffer;
    private String[] dateType;
    private DateNumericAdapter sexAdapter;

    public static final int SEX_FEMALE = 0;// 0是女
    public static final int SEX_MAILE = 1;// 1是男
    public static final int SEX_NONE = 2;

    /**
     * 性别选择回调
     */
    public interface ConfirmListener {
        void onConfirm(Dialog dg, int sex);
    }

    public SexPicker(Context context) {
        this.context = context;
        dialogStyle = R.style.Dialog_Fullscreen;
    }

    public SexPicker(Context context, int style) {
        this.context = context;
        dialogStyle = style;
    }

    /**
     * 弹出选性别
     */
    public void selectDateDialog(String sex, String defaultTime, final ConfirmListener confirmListener) {
        // Unlike DateTimePicker, newDataDialog builds a new Dialog on every call.
        View dialogView = newDataDialog(R.layout.picker_sex);
        submit = (TextView) dialogView.findViewById(R.id.submit);
        cancel = (TextView) dialogView.findViewById(R.id.cancel);
        final WheelView sexView = (WheelView) dialogView.findViewById(R.id.sex);
        try {
            // The sex argument wins; when it is empty, defaultTime is used, and when both are
            // empty the label "未填写" is used.
            if (TextUtils.isEmpty(sex)) {
                userSex = TextUtils.isEmpty(defaultTime) ? "未填写" : defaultTime;
            } else {
                userSex = sex;
            }
        } catch (Exception e) {
            userSex = "未填写";
        }

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Unlike cancel, confirm does not dismiss; the listener receives the dialog as its
                // first argument.
                confirmListener.onConfirm(dialog_time, mCurSex);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog_time.dismiss();
            }
        });

        // 添加 wheelView 选中事件
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateSex(sexView);
            }
        };

        // Any text other than "女" or "男", including the "未填写" fallback, maps to SEX_NONE.
        if (userSex != null) {
            if (userSex.equals("女")) {
                mCurSex = SEX_FEMALE;
            } else if (userSex.equals("男")) {
                mCurSex = SEX_MAILE;
            } else {
                mCurSex = SEX_NONE;
            }
        } else {
            mCurSex = SEX_NONE;
        }
        // Items 0 to 2 give the three options in the same order as the SEX_ constants.
        sexAdapter = new DateNumericAdapter(context, 0, 2, 1);
        sexView.setViewAdapter(sexAdapter);
        sexView.setCurrentItem(mCurSex);
        sexView.addChangingListener(listener);
        // Called once directly so mCurSex and userSex match the wheel even if the user confirms
        // without scrolling.
        updateSex(sexView);
        dialog_time.show();

    }

    @SuppressWarnings("deprecation")
    private View newDataDialog(int layoutId) {
        buffer = new StringBuffer();
        dialog_time = new Dialog(context, dialogStyle);
        // Requested right after creation, before setContentView, as Android requires for window
        // features.
        dialog_time.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(layoutId, null);

        // The context must be an Activity or this cast throws; the screen width is used as the
        // content's minimum width.
        int windowsWid = ((Activity) context).getWindowManager()
                .getDefaultDisplay().getWidth();

        Window dialogWindow = dialog_time.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setWindowAnimations(R.style.addresspickerstyle);
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.x = 0;
        lp.y = 0;
        view.setMinimumWidth(windowsWid + 0);
        dialog_time.setContentView(view, lp);
        return view;
    }

    /*
     * 根据wheelView的content更新当前性别，参见WheelViewListener调用
     */
    public void updateSex(WheelView sex) {
        // The adapter starts at 0, so the wheel index is the sex code itself.
        mCurSex = sex.getCurrentItem();
        userSex = getCurrentSex(mCurSex);
    }

    private String getCurrentSex(int mCurSexIndex) {
        String sex;
        // Unknown indices, not only 2, fall to the unset label.
        switch (mCurSexIndex) {
            case SEX_FEMALE:

                sex = "女";
                break;
            case SEX_MAILE:

                sex = "男";
                break;
            default:
                sex = "未填写";
                break;
        }
        return sex;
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
            super(context, minValue, maxValue);
            this.currentValue = current;
            setTextSize(24);
        }

        @Override
        protected void configureTextView(TextView view) {
            view.setTextColor(Color.parseColor("#ff232323"));
            view.setGravity(Gravity.CENTER);
            view.setTextSize(20);
            view.setLines(1);
            // 将数字索引替换为性别文字
            int mCurSex = Integer.parseInt(view.getText().toString());
            view.setText(getCurrentSex(mCurSex));
            view.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
        }

        @Override
        public CharSequence getItemText(int index) {
            // Records the last index whose text was requested.
            currentItem = index;
            return super.getItemText(index);
        }

    }
}
