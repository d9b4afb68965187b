// Stand-in for the Android-PullToRefresh library fork (com.handmark.pulltorefresh.library): the header/footer loading layout.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.ILoadingLayout;

/** A progress spinner and a label, shown above (header) or below (footer) the refreshable view while pulling and refreshing. */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {
    private final ProgressBar mProgress;
    private final TextView mText;
    private final int mThreshold;
    private CharSequence mPullLabel, mReleaseLabel, mRefreshingLabel, mSuccessLabel, mFailureLabel;
    private boolean mReleaseToRefresh;

    public LoadingLayout(Context context, boolean header) {
        super(context);
        setGravity(Gravity.CENTER);
        int pad = dp(8);
        setPadding(pad, pad, pad, pad);
        // Only a small spinner and a label are built here. The library's LoadingLayout also shows
        // a header image, a rotating or flipping arrow, and a sub-header text line.
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mText = new TextView(context);
        mText.setPadding(pad, 0, 0, 0);
        addView(mProgress, new LayoutParams(dp(20), dp(20)));
        addView(mText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mThreshold = dp(60);
        // These labels are fixed strings here. The library reads its pull, release and refreshing
        // labels from string resources instead.
        mPullLabel = header ? "下拉刷新" : "上拉加载更多";
        mReleaseLabel = header ? "松开刷新" : "松开加载";
        mRefreshingLabel = header ? "正在刷新..." : "正在加载...";
        mSuccessLabel = header ? "刷新成功" : "加载完成";
        mFailureLabel = header ? "刷新失败" : "加载失败";
        reset();
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Shows the layout opened by the given pulled distance in pixels. */
    public void pull(int distance) {
        mReleaseToRefresh = distance >= mThreshold;
        show(Math.max(distance, 1), mReleaseToRefresh ? mReleaseLabel : mPullLabel, false);
    }

    public boolean isReleaseToRefresh() {
        return mReleaseToRefresh;
    }

    public void refreshing() {
        show(ViewGroup.LayoutParams.WRAP_CONTENT, mRefreshingLabel, true);
    }

    public void showResult(boolean success) {
        show(ViewGroup.LayoutParams.WRAP_CONTENT, success ? mSuccessLabel : mFailureLabel, false);
    }

    public void reset() {
        mReleaseToRefresh = false;
        show(ViewGroup.LayoutParams.WRAP_CONTENT, mPullLabel, false);
        setVisibility(View.GONE);
    }

    private void show(int height, CharSequence label, boolean progress) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null && lp.height != height) {
            lp.height = height;
            setLayoutParams(lp);
        }
        mText.setText(label);
        mText.setVisibility(label == null ? View.GONE : View.VISIBLE);
        mProgress.setVisibility(progress ? View.VISIBLE : View.GONE);
        setVisibility(View.VISIBLE);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
    }

    @Override
    public void setSuccessLabel(CharSequence successLabel) {
        mSuccessLabel = successLabel;
    }
}
