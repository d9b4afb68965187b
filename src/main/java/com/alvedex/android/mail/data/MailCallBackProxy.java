/*
 * Passes every ICallback event unchanged to a wrapped callback. A subclass can override a single
 * event and call super to keep the forwarding.
 */
package com.alvedex.android.mail.data;

/**
 * 回调代理类
 */
public class MailCallBackProxy<T> implements IMailHelper.ICallback<T> {

    /**
     * The wrapped callback. It must be non-null, because every method dereferences it.
     */
    IMailHelper.ICallback<T> cb;

    public MailCallBackProxy(IMailHelper.ICallback<T> cb) {
        this.cb = cb;
    }

    @Override
    public void onStart() {
        cb.onStart();
    }

    @Override
    public void onFailed(int errCode, String errMsg) {
        cb.onFailed(errCode,errMsg);
    }

    @Override
    public void onSuccess(T t) {
        cb.onSuccess(t);
    }

    @Override
    public void onFinish() {
        cb.onFinish();
    }

    @Override
    public void onCancle() {
        cb.onCancle();
    }
}
