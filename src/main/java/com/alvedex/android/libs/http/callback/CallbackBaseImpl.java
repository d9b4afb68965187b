package com.alvedex.android.libs.http.callback;

import com.alvedex.android.libs.http.interfaces.ICallbackBase;

/**
 * ICallbackBase with every step ignored; subclasses override the steps they care about.
 */
public class CallbackBaseImpl<T> implements ICallbackBase<T> {

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onSuccess(T data) {
    }

    @Override
    public void onSuccess(T data, int currentPage, boolean isLastPage) {
    }

    @Override
    public void onFailed(int errCode, String errMsg) {
    }

    @Override
    public void onFinish() {
    }
}
