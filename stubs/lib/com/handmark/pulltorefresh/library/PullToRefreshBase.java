// Stand-in for the Android-PullToRefresh library fork (com.handmark.pulltorefresh.library): the pull-to-refresh container.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * Holds a refreshable view between a header and a footer loading layout. Pulling down at its start
 * (or up at its end) past the threshold and releasing starts a refresh and calls the listener;
 * onRefreshComplete ends it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /**
         * The library's Mode also has MANUAL_REFRESH_ONLY, which this stub lacks.
         */
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2.0f;
    private static final int RESULT_SHOWN_MS = 600;

    T mRefreshableView;
    final FrameLayout mRefreshableViewWrapper;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private final int mTouchSlop;
    private Mode mMode = Mode.PULL_FROM_START;
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private boolean mRefreshing;
    private boolean mDragging;
    private float mInitialY;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The library reads its ptr attributes, mode among them, from attrs at this point; this
        // stub passes attrs only to LinearLayout and createRefreshableView, so the mode stays
        // PULL_FROM_START until setMode.
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setVisibility(View.VISIBLE);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);
        super.addView(mHeaderLayout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        super.addView(mRefreshableViewWrapper, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(mFooterLayout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Children declared inside this view in a layout go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
        mCurrentMode = mode != Mode.BOTH ? mode : Mode.PULL_FROM_START;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /** Starts a refresh from the current end (the start unless only PULL_FROM_END is set), as a pull would. */
    public final void setRefreshing() {
        if (!mRefreshing) {
            startRefreshing();
        }
    }

    public final void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderLayout.reset();
            mFooterLayout.reset();
        }
    }

    /** Ends the refresh; with showResult the loading layout shows the success or failure label for a moment. */
    public final void onRefreshComplete(boolean showResult, boolean success) {
        if (!mRefreshing || !showResult) {
            onRefreshComplete();
            return;
        }
        mRefreshing = false;
        final LoadingLayout layout = currentLayout();
        layout.showResult(success);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mRefreshing && !mDragging) {
                    layout.reset();
                }
            }
        }, RESULT_SHOWN_MS);
    }

    public final LoadingLayout getFooterLayout() {
        return mFooterLayout;
    }

    /** The labels of the header (includeStart) and/or footer (includeEnd) together. */
    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) mHeaderLayout.setPullLabel(label);
                if (includeEnd) mFooterLayout.setPullLabel(label);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) mHeaderLayout.setRefreshingLabel(label);
                if (includeEnd) mFooterLayout.setRefreshingLabel(label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) mHeaderLayout.setReleaseLabel(label);
                if (includeEnd) mFooterLayout.setReleaseLabel(label);
            }

            @Override
            public void setSuccessLabel(CharSequence label) {
                if (includeStart) mHeaderLayout.setSuccessLabel(label);
                if (includeEnd) mFooterLayout.setSuccessLabel(label);
            }
        };
    }

    private LoadingLayout currentLayout() {
        return mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
    }

    private void startRefreshing() {
        mRefreshing = true;
        currentLayout().refreshing();
        // As the library does after its scroll animation, the listener is called from the message queue.
        post(new Runnable() {
            @Override
            public void run() {
                if (mRefreshing) {
                    callRefreshListener();
                }
            }
        });
    }

    private void callRefreshListener() {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (mCurrentMode == Mode.PULL_FROM_START) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else if (mCurrentMode == Mode.PULL_FROM_END) {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void startDragIfPulled(float dy) {
        // By default the library also needs the vertical move to exceed the horizontal one; this
        // stub looks only at the vertical distance.
        if (Math.abs(dy) <= mTouchSlop) {
            return;
        }
        if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mCurrentMode = Mode.PULL_FROM_START;
            mDragging = true;
        } else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mCurrentMode = Mode.PULL_FROM_END;
            mDragging = true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, the library by default intercepts and eats move events so the list
        // cannot scroll; this stub intercepts none.
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startDragIfPulled(ev.getY() - mInitialY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                mDragging = false;
                // The library accepts the down event only if an end that mMode permits is ready;
                // this stub asks both ends whatever the mode.
                return isReadyForPullStart() || isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startDragIfPulled(ev.getY() - mInitialY);
                }
                if (mDragging) {
                    currentLayout().pull((int) (Math.abs(ev.getY() - mInitialY) / FRICTION));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // The library starts the refresh on release only when a refresh listener is
                    // set; this stub starts it with no listener too.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && currentLayout().isReleaseToRefresh()) {
                        startRefreshing();
                    } else {
                        currentLayout().reset();
                    }
                    return true;
                }
                break;
        }
        return false;
    }
}
