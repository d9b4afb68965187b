/*
 * Callback contract for requests: start, success with or without data or paging, failure, finish.
 */
package com.alvedex.android.libs.http.interfaces;

public interface ICallbackBase<T> {

    void onStart();

    void onSuccess();

    void onSuccess(T data);

    void onSuccess(T data, int currentPage, boolean isLastPage);

    void onFailed(int errCode, String errMsg);

    void onFinish();

}
