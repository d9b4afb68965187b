// Stand-in for the Android-PullToRefresh library fork (com.handmark.pulltorefresh.library): the list whose rows open a menu when swiped left.
package com.handmark.pulltorefresh.library.internal.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose rows, once a menu creator is set, slide left under a horizontal swipe to show
 * their menu. A menu item click reaches the OnMenuItemClickListener with the adapter position; it
 * closes the menu unless the listener returns true.
 */
public class SwipeMenuXListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private static final int STATE_NONE = 0, STATE_SWIPE = 1, STATE_VERTICAL = 2, STATE_CLOSING = 3;

    private final int mTouchSlop;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;
    private Interpolator mCloseInterpolator;
    private SwipeMenuLayout mTouchView;
    private SwipeMenuLayout mOpenView;
    private int mTouchPosition;
    private int mStartScroll;
    private float mDownX, mDownY;
    private int mState;

    public SwipeMenuXListView(Context context) {
        this(context, null);
    }

    public SwipeMenuXListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter, this));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
        invalidateViews();
    }

    SwipeMenuCreator getMenuCreator() {
        return mMenuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    public void setCloseInterpolator(Interpolator interpolator) {
        mCloseInterpolator = interpolator;
    }

    void onMenuItemClick(SwipeMenuLayout layout, int index) {
        boolean keepOpen = mOnMenuItemClickListener != null
                && mOnMenuItemClickListener.onMenuItemClick(layout.getPosition(), layout.getMenu(), index);
        if (!keepOpen) {
            layout.smoothOpenBy(0, mCloseInterpolator);
            if (mOpenView == layout) {
                mOpenView = null;
            }
        }
    }

    private void down(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mState = STATE_NONE;
        mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
        View row = getChildAt(mTouchPosition - getFirstVisiblePosition());
        mTouchView = row instanceof SwipeMenuLayout ? (SwipeMenuLayout) row : null;
    }

    /** Decides from the move so far whether this gesture swipes the touched row. */
    private boolean isSwiping(MotionEvent ev) {
        if (mState == STATE_NONE) {
            float dx = Math.abs(ev.getX() - mDownX), dy = Math.abs(ev.getY() - mDownY);
            if (dy > mTouchSlop && dy >= dx) {
                mState = STATE_VERTICAL;
            } else if (dx > mTouchSlop && mTouchView != null && mTouchView.hasMenu()) {
                mState = STATE_SWIPE;
                mStartScroll = mTouchView.getScrollX();
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onSwipeStart(mTouchPosition);
                }
            }
        }
        return mState == STATE_SWIPE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            down(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwiping(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                if (mOpenView != null) {
                    // A touch anywhere but on the open menu's items closes it and is used up.
                    mOpenView.smoothOpenBy(0, mCloseInterpolator);
                    mOpenView = null;
                    mState = STATE_CLOSING;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState == STATE_CLOSING) {
                    return true;
                }
                if (isSwiping(ev)) {
                    mTouchView.openBy(mStartScroll + (int) (mDownX - ev.getX()));
                    cancelListTouch(ev);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == STATE_CLOSING) {
                    mState = STATE_NONE;
                    return true;
                }
                if (mState == STATE_SWIPE) {
                    mState = STATE_NONE;
                    // Whether the row stays open depends only on how far it is scrolled on
                    // release: more than half the menu width opens it fully, otherwise it closes.
                    // The swipe-menu list library also opens or closes on a quick fling, whatever
                    // the distance.
                    boolean open = mTouchView.getScrollX() > mTouchView.getMenuWidth() / 2;
                    mTouchView.smoothOpenBy(open ? mTouchView.getMenuWidth() : 0, open ? null : mCloseInterpolator);
                    mOpenView = open ? mTouchView : null;
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeEnd(mTouchPosition);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void cancelListTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }
}
