/*
 * Lets an AsyncTask subclass act as its own IDataRequestHandle: cancel interrupts the running
 * task, and isFinished reads the task's status.
 */
package com.alvedex.android.mail.data;

import android.os.AsyncTask;

abstract public class AsycTaskDataRequestHandle<Params, Progress, Result>
        extends AsyncTask<Params, Progress, Result>
        implements IDataRequestHandle{

    @Override
    public void cancel() {
        this.cancel(true);
    }

    @Override
    public boolean isFinished() {
        return this.getStatus() == AsyncTask.Status.FINISHED;
    }
}
