// Stand-in for the Android-PullToRefresh library fork (com.handmark.pulltorefresh.library): pull-to-refresh around a list.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/** Pull-to-refresh around an AbsListView: adapter, item clicks and empty view go to the list. */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {
    private View mEmptyView;

    public PullToRefreshAdapterViewBase(Context context) {
        super(context);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Like the library, the list's first header is the loading frame, so item positions start at 1. */
    static <L extends ListView> L withLoadingFrame(L list) {
        list.setId(android.R.id.list);
        list.addHeaderView(new FrameLayout(list.getContext()), null, false);
        return list;
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    /** Shows the view in the list's place while its adapter is empty; it can be pulled too. */
    public final void setEmptyView(View newEmptyView) {
        // Unlike the library, which leaves the old empty view in the wrapper, this stub removes
        // it.
        if (mEmptyView != null && mEmptyView.getParent() == mRefreshableViewWrapper) {
            mRefreshableViewWrapper.removeView(mEmptyView);
        }
        if (newEmptyView != null) {
            newEmptyView.setClickable(true);
            ViewParent parent = newEmptyView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(newEmptyView);
            }
            // The library keeps the view's own layout params as FrameLayout ones; this stub always
            // fills the wrapper.
            mRefreshableViewWrapper.addView(newEmptyView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mRefreshableView.setEmptyView(newEmptyView);
        mEmptyView = newEmptyView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListAdapter adapter = mRefreshableView.getAdapter();
        // A non-empty adapter with no children laid out gives true here and in isReadyForPullEnd;
        // the library gives false.
        if (adapter == null || adapter.isEmpty() || mRefreshableView.getChildCount() == 0) {
            return true;
        }
        return mRefreshableView.getFirstVisiblePosition() <= 1
                && mRefreshableView.getChildAt(0).getTop() >= 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListAdapter adapter = mRefreshableView.getAdapter();
        if (adapter == null || adapter.isEmpty() || mRefreshableView.getChildCount() == 0) {
            return true;
        }
        int last = mRefreshableView.getCount() - 1;
        int lastVisible = mRefreshableView.getLastVisiblePosition();
        if (lastVisible < last - 1) {
            return false;
        }
        View child = mRefreshableView.getChildAt(lastVisible - mRefreshableView.getFirstVisiblePosition());
        return child != null && child.getBottom() <= mRefreshableView.getHeight();
    }
}
