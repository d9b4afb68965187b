// Stand-in for the Android-PullToRefresh library fork (com.handmark.pulltorefresh.library): pull-to-refresh around the swipe-menu list.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.internal.swipemenulistview.SwipeMenuXListView;

/** Pull-to-refresh around a SwipeMenuXListView, whose rows open a menu when swiped left. */
public class PullToRefreshSwipeMenuListView extends PullToRefreshAdapterViewBase<SwipeMenuXListView> {

    public PullToRefreshSwipeMenuListView(Context context) {
        super(context);
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SwipeMenuXListView createRefreshableView(Context context, AttributeSet attrs) {
        return withLoadingFrame(new SwipeMenuXListView(context, attrs));
    }
}
