/*
 * Adapts an existing AsyncTask to IDataRequestHandle; cancel is forwarded with interruption
 * allowed, and finished means the task's status is FINISHED.
 */
package com.alvedex.android.mail.data;

import android.os.AsyncTask;

public class AsyncDataRequestHandle implements IDataRequestHandle {

    AsyncTask mAsynTask;
    public AsyncDataRequestHandle(AsyncTask asyncTask) {
        mAsynTask = asyncTask;
    }

    @Override
    public void cancel() {
        mAsynTask.cancel(true);
    }

    @Override
    public boolean isCancelled() {
        return mAsynTask.isCancelled();
    }

    @Override
    public boolean isFinished() {
        return mAsynTask.getStatus() == AsyncTask.Status.FINISHED;
    }
}
