/*
 * Keeps a GridView from growing taller than the screen height minus a fixed allowance. Each
 * measure pass replaces the parent's height constraint with an AT_MOST limit and then lets
 * GridView measure normally within it, so the grid can end up shorter than the limit but never
 * taller.
 */
package com.brivazo.tt.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.GridView;

import com.utils.ScreenUtil;

public class GroupManagerGridView extends GridView {
    private static final String TAG = GroupManagerGridView.class.getSimpleName();
    private Context context;

    public GroupManagerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public GroupManagerGridView(Context context) {
        super(context);
        this.context = context;
    }

    public GroupManagerGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        DisplayMetrics metric = new DisplayMetrics();
        // Uses the full display height from the window manager, not the space the parent offers.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        display.getMetrics(metric);

        int screenheight = metric.heightPixels;

        // Cap the grid height at the screen height minus 365dp
        int gvHeight = screenheight - ScreenUtil.instance(context).dip2px(365);

        // Example: if the display is 1920 pixels high and dip2px(365) returns 1095, the grid may
        // be at most 825 pixels tall; the incoming height spec is discarded.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(gvHeight,
                MeasureSpec.AT_MOST);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
