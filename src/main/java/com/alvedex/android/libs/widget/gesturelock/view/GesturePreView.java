/*
 * Small preview grid of a gesture pattern. onFinishInflate takes the first nine children from the
 * layout as cells, setSelectedItem marks cells, and reset unmarks all of them. The view must be
 * inflated from XML with at least nine children before either call.
 */
package com.alvedex.android.libs.widget.gesturelock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

import java.util.List;

/**
 * 小手势图
 */
public class GesturePreView extends GridLayout {


    View[] mItems;


    public GesturePreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GesturePreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GesturePreView(Context context) {
        super(context);
    }

    public void setSelectedItem(List<Integer> posArr) {

        for (int i = 0; i < posArr.size(); i++) {
            int pos = posArr.get(i);
            // Positions are 1-based: 1 maps to mItems[0] and 9 to mItems[8]. Earlier selections
            // stay set, so call reset first to draw a new pattern.
            View itemView = mItems[pos - 1];
            itemView.setSelected(true);
        }
    }

    public void reset() {

        for (View item : mItems) {
            item.setSelected(false);
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mItems = new View[9];
        for (int i = 0; i < 9; i++) {
            mItems[i] = getChildAt(i);
        }
    }
}
