/*
 * Adapts an Android AsyncTask to IDataRequestHandle. Cancelling may interrupt the task while it
 * runs, and the handle counts as finished once the task status is FINISHED.
 */
package com.alvedex.android.mail.data;

import android.os.AsyncTask;

public class ImapDataRequestHandle implements IDataRequestHandle {

	AsyncTask mAsynTask;
	public ImapDataRequestHandle(AsyncTask asyncTask){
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
