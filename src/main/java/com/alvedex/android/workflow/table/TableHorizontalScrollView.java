/*
 * A HorizontalScrollView that reports each change of its scroll offsets to one optional listener,
 * passing itself as the source along with the new and old offsets.
 */
package com.alvedex.android.workflow.table;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 明细表的横向滚动视图，滚动时通知 OnScrollChangeListener
 */
public class TableHorizontalScrollView extends HorizontalScrollView {

    private com.alvedex.android.workflow.table.OnScrollChangeListener mOnScrollChangeListener;

    public TableHorizontalScrollView(Context context) {
        super(context);
    }

    public TableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TableHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces any earlier listener, and passing null stops the reports.
     */
    public void setOnScrollChangeListener(com.alvedex.android.workflow.table.OnScrollChangeListener listener) {
        mOnScrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base class handles the scroll before the listener hears of it; with no listener set,
        // the change goes no further.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangeListener != null) {
            mOnScrollChangeListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
