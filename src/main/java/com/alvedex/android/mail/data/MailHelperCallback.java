/*
 * Callback whose five events all have empty bodies, so callers can extend it and override only the
 * events they need.
 */
package com.alvedex.android.mail.data;

public class MailHelperCallback<T> implements IMailHelper.ICallback<T> {
    @Override
    public void onStart() {

    }

    @Override
    public void onFailed(int errCode, String errMsg) {
        // 空实现
    }

    @Override
    public void onSuccess(T data) {

    }

    @Override
    public void onCancle() {

    }

    @Override
    public void onFinish() {

    }
}
