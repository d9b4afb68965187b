/*
 * Base for scroll callbacks from TableHorizontalScrollView; it also carries one View that code
 * using the listener can store and read back.
 */
package com.alvedex.android.workflow.table;

import android.view.View;

/**
 * 滚动变化接口<br/>
 */

public abstract class OnScrollChangeListener {

    private View curView;

    public View getCurView() {
        return curView;
    }

    public void setCurView(View curView) {
        this.curView = curView;
    }

    /**
     * Package-private, so concrete subclasses must live in this package.
     */
    abstract void onScrollChanged(TableHorizontalScrollView scrollView,
                         int l, int t, int oldl, int oldt);
}
