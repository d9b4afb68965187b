// Stand-in for the Android-PullToRefresh library fork (com.handmark.pulltorefresh.library): the labels of a loading layout.
package com.handmark.pulltorefresh.library;

/** The texts a pull-to-refresh header or footer shows in its states. */
public interface ILoadingLayout {
    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);

    /** Shown when a refresh completes successfully. */
    void setSuccessLabel(CharSequence successLabel);
}
