/*
 * Wraps an AsyncTask so callers can cancel it and check its state through IDataRequestHandle.
 */
package com.alvedex.android.mail.data.params;

import android.os.AsyncTask;

import com.alvedex.android.mail.data.IDataRequestHandle;

public class PopDataRequestHandle implements IDataRequestHandle {

    AsyncTask mAsynTask ;

    public PopDataRequestHandle(AsyncTask asyncTask){
        this.mAsynTask = asyncTask;
    }

    @Override
    public void cancel() {
        // Passing true lets the running task's thread be interrupted, not just flagged as
        // cancelled.
        mAsynTask.cancel(true);
    }

    @Override
    public boolean isCancelled() {
        return mAsynTask.isCancelled();
    }

    @Override
    public boolean isFinished() {
        // Only the FINISHED status counts, so a task that is still PENDING or RUNNING reports
        // false.
        return mAsynTask.getStatus() == AsyncTask.Status.FINISHED;
    }
}
