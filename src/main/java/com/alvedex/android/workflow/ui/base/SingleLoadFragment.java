/*
 * Base fragment that asks for its data once, on the first moment when its view exists and it is
 * visible to the user. Visibility can arrive through setUserVisibleHint before or after the view
 * is built, so both that callback and onActivityCreated check the same three conditions, and
 * whichever sees them all true first calls requestData. requestData clears the first-load flag,
 * which stops any later automatic request. The root view is built once and reused when the
 * fragment's view is recreated.
 */
package com.alvedex.android.workflow.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.widget.base.BaseFragment;
import com.alvedex.android.workflow.interfaces.IDataRequester;

/**
 * 只加载一次数据的Fragment：在界面已创建且对用户可见时首次请求数据，之后不再自动请求
 */
public abstract class SingleLoadFragment extends BaseFragment implements IDataRequester {

    private Logger logger = Logger.getLogger(SingleLoadFragment.class);
    protected Context mContext;

    /**
     * Stays true until requestData runs; the fragment never sets it back to true.
     */
    private boolean isFirstLoad = true;
    /**
     * Set once the root view has been built, so a visibility change that arrives earlier does not
     * trigger a load with no view.
     */
    private boolean isViewCreated = false;

    private View rootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        logger.d("setUserVisibleHint");
        logger.d("isVisibleToUser = " + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        // Covers a fragment made visible after its view already exists, such as a page swiped into
        // view later.
        if (isFirstLoad() && isVisibleToUser && isViewCreated) {
            requestData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        logger.d("onCreateView");
        // The view is inflated only on the first call; later calls return the same instance, so
        // view state and loaded data survive the view being recreated.
        if (rootView == null) {
            rootView = getContentView(inflater, container, savedInstanceState);
            isViewCreated = true;
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A View can have only one parent, and handing back a still-attached view would make the
        // new container's addView throw, so it is detached first.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        logger.d("onActivityCreated");
        // Covers a fragment that was already marked visible before its view existed, where
        // setUserVisibleHint found isViewCreated false.
        if (isFirstLoad() && getUserVisibleHint()) {
            requestData();
        }
    }

    @Override
    public boolean isFirstLoad() {
        return isFirstLoad;
    }

    /**
     * Overrides must call super, or the flag stays true and every later visibility change requests
     * again.
     */
    @CallSuper
    @Override
    public void requestData() {
        logger.d("requestData");
        isFirstLoad = false;
    }

    /**
     * 获取Fragment中的界面布局，只在首次创建界面时调用，之后复用同一个View
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    protected abstract View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
