/*
 * Builds full-width dividers one pixel high for a LinearLayout. The two methods differ only in
 * background: the first uses a color resource and the second a drawable.
 */
package com.alvedex.android.workflow.helper;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.alvedex.android.workflow.R;

public class ViewHelper {

    public static View createDividerView(Context context) {
        View dividerView = new View(context);
        dividerView.setBackgroundResource(R.color.oa_border_bg);
        // The height is 1 pixel, not dp, so the line is one physical pixel thick at every screen
        // density.
        dividerView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1));

        return dividerView;
    }

    /**
     * 生成带左右边距线条
     *
     * @param context context
     * @return 带padding分割线
     */
    public static View createDividerViewWithPadding(Context context) {
        View dividerView = new View(context);
        dividerView.setBackgroundResource(R.drawable.oa_bg_divider_base);
        dividerView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1));

        return dividerView;
    }
}
