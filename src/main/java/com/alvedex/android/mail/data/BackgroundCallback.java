/*
 * Wraps a callback so that a success result is post-processed off the main thread before it is
 * delivered. onSuccess runs onDataPreProcess on a shared pool, then onDataUIPreProcess, and then
 * the wrapped onSuccess and onFinish in onPostExecute. Start and failure events pass straight
 * through.
 */
package com.alvedex.android.mail.data;

import android.os.AsyncTask;

import com.alvedex.android.libs.util.Logger;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class BackgroundCallback<T> implements IMailHelper.ICallback<T> {

    Logger log = Logger.getLogger(BackgroundCallback.class);
    IMailHelper.ICallback<T> mCallback;
    boolean isSuccess = false;
    AlvedexFolder mFolder;
    String mUserName;
    /**
     * One static pool of 8 threads, shared by every instance, so at most 8 post-processing jobs
     * run at once.
     */
    static Executor mExecutors = Executors.newFixedThreadPool(8);
    AsyncTask asyncTask;

    public BackgroundCallback(IMailHelper.ICallback<T> cb) {
        this.mCallback = cb;
    }

    public abstract T onDataPreProcess(T t);

    @Override
    public void onStart() {
        log.d("BackgroundCallback onStart");
        mCallback.onStart();
    }

    @Override
    public void onFailed(int errCode, String errMsg) {
        log.d("BackgroundCallback onFailed");
        mCallback.onFailed(errCode, errMsg);
    }

    public void onDataUIPreProcess(T t) {
    }

    @Override
    public void onSuccess(final T result) {
        log.d("BackgroundCallback onSuccess");
        // Must be set before the source calls onFinish, or the wrapped callback gets onFinish
        // twice.
        isSuccess = true;
        asyncTask = new AsyncTask<T, Object, T>() {
            @Override
            protected T doInBackground(T... params) {
                return onDataPreProcess(params[0]);
            }

            @Override
            protected void onPostExecute(T t) {
                super.onPostExecute(t);
                onDataUIPreProcess(t);
                mCallback.onSuccess(t);
                mCallback.onFinish();
            }
        };
        asyncTask.executeOnExecutor(mExecutors, result);
    }

    @Override
    public void onFinish() {
        log.d("BackgroundCallback onFinish");
        // on success, onFinish is delivered after background processing completes
        if(!isSuccess)
            mCallback.onFinish();
    }

    @Override
    public void onCancle() {
        log.d("BackgroundCallback onCancle");
        // A cancelled AsyncTask skips onPostExecute, so after this the wrapped callback gets
        // neither onSuccess nor onFinish.
        if(asyncTask != null)
            asyncTask.cancel(true);
        mCallback.onCancle();
    }
}
