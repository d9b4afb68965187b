/*
 * Supplies the row buttons for BaseBottomMenuView by inflating one of two item layouts:
 * lib_item_bottom_btn_blue for position 0 while the striking flag is on, lib_item_bottom_btn_white
 * otherwise.
 */
package com.alvedex.android.libs.widget;

import aar.android.chinac.com.commlibs.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 底部功能菜单
 * 可以实现自定义底部菜单按钮布局，如果按钮数量需要处理，如果超过4个则抽取到弹出菜单（使用{@link #setBtns}）
 */
public class BottomMenuView extends BaseBottomMenuView {


    private boolean mIsFirstButtonStriking = true;

    public BottomMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BottomMenuView(Context context) {
        this(context, null);
    }

    public BottomMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected TextView getButton(ViewGroup parent, int position){
        TextView tv;
        if (position == 0 && mIsFirstButtonStriking) {
            // Inflated with the parent but not attached, so the view carries layout params from
            // the parent that the base class passes to addViewInLayout.
            tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.lib_item_bottom_btn_blue, parent, false);
        } else {
            tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.lib_item_bottom_btn_white, parent, false);
        }
        return tv;
    }


    public void setFirstButtonStriking(boolean visible) {
        // Takes effect only for buttons built by later setButtons or setBtns calls.
        mIsFirstButtonStriking = visible;
    }


}
