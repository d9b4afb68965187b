/*
 * Supplies the base bottom menu with plain, centered text buttons of equal width.
 */
package com.alvedex.android.libs.widget;

import aar.android.chinac.com.commlibs.R;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvedex.android.libs.util.DensityUtil;

public class FlatBottomMenuView extends BaseBottomMenuView {
    private Context mContext;
    public FlatBottomMenuView(Context context) {
        this(context, null);
    }
    public FlatBottomMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public FlatBottomMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }
    /**
     * Each call builds a fresh TextView; zero width with weight 1 makes the buttons split a
     * horizontal parent evenly, so three buttons each take a third of the width.
     */
    @Override
    protected TextView getButton(ViewGroup parent, int position) {
        TextView tv = new TextView(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        tv.setLayoutParams(lp);
        tv.setGravity(Gravity.CENTER);
        int paddingPixels = DensityUtil.dp2px(mContext, 8f);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setPadding(paddingPixels, paddingPixels, paddingPixels, paddingPixels);
        // The text color comes from a selector state list, so it can change with the button's
        // state, such as pressed.
        tv.setTextColor(getResources().getColorStateList(R.color.lib_selector_bottom_menu_button_text_color));
        return tv;
    }
}
