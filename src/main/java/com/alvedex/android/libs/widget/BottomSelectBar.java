/*
 * A bottom bar with a text label and one action button, for acting on a multi-selection. The
 * layout is inflated into the bar itself, then the optional minButtonWidth attribute is applied to
 * the button. setSelectedCount enables the button only for a non-zero count and tells the count
 * listener only when the count changes; registering that listener reports the current count at
 * once. Button taps go through onClick to the button listener, which receives the bar itself.
 */
package com.alvedex.android.libs.widget;

import aar.android.chinac.com.commlibs.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 底部选择功能，实现多选文件后，底部点击操作（转发或删除）
 */
public class BottomSelectBar extends RelativeLayout implements View.OnClickListener{

    private Context mContext;

    private TextView tvText;
    private TextView tvButton;

    private OnButtonClickListener mOnButtonClickListener;
    private OnSelectedCountChangeListener mOnSelectedCountChangeListener;

    private int selectedCount = 0;

    public BottomSelectBar(Context context) {
        this(context, null);
    }

    public BottomSelectBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomSelectBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // init must run before readAttrs, because readAttrs sets the minimum width on tvButton,
        // which init finds in the inflated layout.
        init(context);

        readAttrs(attrs, defStyleAttr);
    }

    private void init(Context context) {
        mContext = context;

        // Attaching to this puts the layout's views inside the bar, so findViewById on the bar
        // finds them.
        LayoutInflater.from(mContext).inflate(R.layout.lib_bottom_select_bar, this, true);

        initView();
        initListener();
    }

    private void initView() {
        tvText = (TextView) findViewById(R.id.tv_bottom_select_bar_text);
        tvButton = (TextView) findViewById(R.id.tv_bottom_select_bar_button);
    }

    private void initListener() {
        tvButton.setOnClickListener(this);
    }

    private void readAttrs(AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.BottomSelectBar, defStyleAttr, 0);
        // -1 marks a missing attribute; then the button keeps the minimum width from its layout.
        int minButtonWidthPixels = typedArray.getDimensionPixelSize(R.styleable.BottomSelectBar_minButtonWidth, -1);
        typedArray.recycle();

        if (minButtonWidthPixels != -1) {
            tvButton.setMinWidth(minButtonWidthPixels);
        }
    }

    public void setButtonText(@StringRes int resid) {
        tvButton.setText(resid);
    }

    public void setButtonText(CharSequence text) {
        tvButton.setText(text);
    }

    public void setButtonEnable(boolean enable) {
        tvButton.setEnabled(enable);
    }


    public void setDisplayText(@StringRes int resid) {
        tvText.setText(resid);
    }

    public void setDisplayText(CharSequence text) {
        tvText.setText(text);
    }


    @Override
    public void onClick(View v) {
        int currentId = v.getId();
        // The id check lets only the button's taps reach the button listener.
        if (currentId == R.id.tv_bottom_select_bar_button) {
            notifyOnButtonClick();
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        mOnButtonClickListener = onButtonClickListener;
    }

    private void notifyOnButtonClick() {
        if (mOnButtonClickListener != null) {
            mOnButtonClickListener.onButtonClick(this);
        }
    }

    public void setSelectedCount(int count) {
        // Repeating the current count does nothing; since the field starts at 0, calling with 0
        // first leaves the button's enabled state as the layout set it. Example: 0 → 3 enables the
        // button and reports 3; 3 → 0 disables it and reports 0.
        if (selectedCount != count) {
            selectedCount = count;
            setButtonEnable(selectedCount == 0 ? false : true);

            notifyOnSelectedCountChange(selectedCount);
        }
    }

    public void setOnSelectedCountChangeListener(OnSelectedCountChangeListener onSelectedCountChangeListener) {
        mOnSelectedCountChangeListener = onSelectedCountChangeListener;
        // call when set listener
        notifyOnSelectedCountChange(selectedCount);
    }

    private void notifyOnSelectedCountChange(int count) {
        if (mOnSelectedCountChangeListener != null) {
            mOnSelectedCountChangeListener.onSelectedCountChange(this, count);
        }
    }

    public interface OnButtonClickListener{
        void onButtonClick(BottomSelectBar bottomSelectBar);
    }

    public interface OnSelectedCountChangeListener{
        void onSelectedCountChange(BottomSelectBar bottomSelectBar, int selectedCount);
    }
}
