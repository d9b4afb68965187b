/*
 * A RadioGroup whose buttons are built at runtime from string resource ids, each click reporting
 * the button's resource id and the group to one optional listener. setButtonss replaces only the
 * buttons it built earlier, keeping child views from the layout, and checks the first new button.
 */
package com.alvedex.android.workflow.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alvedex.android.libs.util.DensityUtil;
import com.alvedex.android.workflow.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组单选按钮（按字符串资源创建），点击时回调按钮的字符串资源id；默认选中第一个
 */
public class OARadioGroup extends RadioGroup {

    public interface IOnButtonClickListener {
        void onClick(@StringRes int text, OARadioGroup radioGroup);
    }

    private IOnButtonClickListener mOnButtonClickListener;
    private List<RadioButton> mButtons = new ArrayList<>();

    public OARadioGroup(Context context) {
        super(context);
    }

    public OARadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnButtonClickListener(IOnButtonClickListener listener) {
        mOnButtonClickListener = listener;
    }

    /**
     * 按字符串资源id创建按钮，替换之前创建的按钮（布局中写的子视图保留）
     */
    public void setButtonss(int[] strRes) {
        for (RadioButton button : mButtons) {
            removeView(button);
        }
        mButtons.clear();
        // A null array only clears the earlier buttons and adds none.
        if (strRes == null) {
            return;
        }
        int padding = DensityUtil.dp2px(getContext(), 6);
        for (final int res : strRes) {
            RadioButton button = new RadioButton(getContext());
            // Removing the button drawable hides the radio circle, so only the selector background
            // and text colour show which button is checked.
            button.setButtonDrawable((Drawable) null);
            button.setBackgroundResource(R.drawable.oa_selector_radio_button);
            button.setTextColor(getResources().getColorStateList(R.color.oa_selector_radio_text));
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            button.setGravity(Gravity.CENTER);
            button.setPadding(padding, padding, padding, padding);
            button.setText(res);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnButtonClickListener != null) {
                        // res is captured per button, so each call reports the id of the button
                        // that was clicked.
                        mOnButtonClickListener.onClick(res, OARadioGroup.this);
                    }
                }
            });
            // Width 0 with weight 1 gives every button an equal share of the width when the group
            // is horizontal.
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            lp.leftMargin = padding;
            addView(button, lp);
            mButtons.add(button);
        }
        // RadioGroup gives each added button an id, which check() uses
        if (!mButtons.isEmpty()) {
            // check() changes only the checked state and does not call the click listener, so
            // building the buttons triggers no callback.
            check(mButtons.get(0).getId());
        }
    }
}
