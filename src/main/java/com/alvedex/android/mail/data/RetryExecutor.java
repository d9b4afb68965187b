/*
 * Runs a mail request and, when it fails with an authentication-type code, logs in again and
 * repeats the same request with the same parameters. A subclass supplies execute. doAction stores
 * the caller's callback and parameters and hands execute the inner callback proxy, which filters
 * events by mStatus. mStatus moves from START to RELOGIN when relogin begins and to RETRY when
 * relogin succeeds. The proxy hides onSuccess and onFinish while relogin is in progress, and hides
 * onStart after the first attempt. mRequestHandle always points at the stage in flight, so cancel
 * reaches it.
 */
package com.alvedex.android.mail.data;

import android.content.Context;

import com.alvedex.android.libs.util.Logger;

public abstract class RetryExecutor<T> implements IDataRequestHandle {
    Logger log = Logger.getLogger(RetryExecutor.class);

    static final int STATUS_START = 0;
    static final int STATUS_RELOGIN = 1;

    static final int STATUS_RETRY = 2;

    int mStatus = 0;

    boolean isCancel = false;

    Object[] mParams;
    IMailHelper.ICallback<T> mRealCallback;
    IDataRequestHandle mRequestHandle;
    IMailHelper mMailHelper;
    Context mContext;

    public RetryExecutor(Context context, IMailHelper mailHelper) {
        mContext = context;
        mMailHelper = mailHelper;
    }

    /**
     * Proxy given to execute. Example: the first attempt fails with 1002 while mStatus is START,
     * so status becomes RELOGIN and the caller hears nothing. After relogin succeeds, status is
     * RETRY and the same params run again. A second failure is then passed straight to the caller
     * instead of starting another relogin.
     */
    IMailHelper.ICallback<T> callback = new IMailHelper.ICallback<T>() {
        @Override
        public void onStart() {
            log.d("onStart");
            if (mStatus == STATUS_START) {
                mRealCallback.onStart();
            }

        }

        @Override
        public void onFailed(int errCode, String errMsg) {

            log.d("onFailed errCode:" + errCode + " errMsg:" + errMsg + " status:" + mStatus);
            if (mStatus == STATUS_RETRY) {
                mRealCallback.onFailed(errCode, errMsg);
            } else {
                // 认证类错误时先重新登录再重试一次
                if (errCode == 1001
                        || errCode == 1002
                        || errCode == -2
                        || errCode == 1003 ) {
                    mStatus = STATUS_RELOGIN;
                    doReLogin();
                } else {
                    mRealCallback.onFailed(errCode, errMsg);
                }
            }
        }

        @Override
        public void onSuccess(T result) {
            log.d("onSuccess  status:" + mStatus);
            if (mStatus != STATUS_RELOGIN) {
                mRealCallback.onSuccess(result);
            }
        }

        @Override
        public void onFinish() {
            log.d("onFinish  status:" + mStatus);
            if (mStatus != STATUS_RELOGIN) {
                mRealCallback.onFinish();
            }
        }

        @Override
        public void onCancle() {
            log.d("onCancle  status:" + mStatus);
            mRealCallback.onCancle();
        }
    };

    /**
     * Returns this rather than the inner handle, so later cancel and state queries follow
     * whichever handle relogin and retry have swapped in. When mMailHelper is null, the caller
     * gets code -3 and then onFinish at once, and nothing is executed.
     */
    public IDataRequestHandle doAction(IMailHelper.ICallback<T> cb, Object... params) {
        this.mRealCallback = cb;
        this.mParams = params;
        if (mMailHelper == null) {
            if (mRealCallback != null) {
                mRealCallback.onFailed(-3, "mailHelper is null");
                mRealCallback.onFinish();
            }
        } else {
            mRequestHandle = execute(params, callback);
        }

        return this;
    }

    public abstract IDataRequestHandle execute(Object[] params, IMailHelper.ICallback<T> callback);

    @Override
    public void cancel() {
        isCancel = true;
        if (mRequestHandle != null) {
            mRequestHandle.cancel();
        }
    }

    @Override
    public boolean isCancelled() {
        // Before any handle exists the local flag answers; isFinished instead reports true in that
        // case.
        return mRequestHandle != null ? mRequestHandle.isCancelled() : isCancel;
    }

    @Override
    public boolean isFinished() {
        return mRequestHandle == null || mRequestHandle.isFinished();
    }

    private void doReLogin() {
        log.d("doRelogin");
        mRequestHandle = mMailHelper.relogin(new MailHelperCallback<AlvedexAccount>() {
            @Override
            public void onSuccess(AlvedexAccount result) {
                super.onSuccess(result);
                mStatus = STATUS_RETRY;

                mRequestHandle = execute(mParams, callback);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                super.onFailed(errCode, errMsg);
                mRealCallback.onFailed(errCode, errMsg);
                mRealCallback.onFinish();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });


    }
}
