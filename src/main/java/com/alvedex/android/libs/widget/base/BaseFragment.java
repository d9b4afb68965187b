/*
 * Base fragment that shows and hides a progress bar found by id in its view. It forwards
 * request-handle tracking to its host activity, which must implement IHandleCanceller, so the
 * activity cancels those requests when it is destroyed.
 */
package com.alvedex.android.libs.widget.base;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;

import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.http.interfaces.IHandleCanceller;

public abstract class BaseFragment extends Fragment implements IHandleCanceller {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Null until initProgressBar is called, so the show, hide and isShown methods need that call
     * first.
     */
    private ProgressBar progressBar;

    public boolean isProgressBarShow() {
        return progressBar.isShown();
    }

    public void initProgressBar(View viewContainer, int progressId) {
        progressBar = (ProgressBar) viewContainer.findViewById(progressId);
    }

    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 保存请求的handle，交给所在activity管理，以便销毁时取消请求
     */
    @Override
    public void putHandleToMap(String result, IDataRequestHandle handle) {
        ((IHandleCanceller)getActivity()).putHandleToMap(result, handle);
    }

    /**
     * 取消所在activity保存的所有请求
     */
    @Override
    public void cancelHandle() {
        ((IHandleCanceller)getActivity()).cancelHandle();
    }
}
