/*
 * Runs listener callbacks across AsyncTask's lifecycle: preExecute on the UI thread before the
 * work, doInBackground on a worker thread, and postExecute on the UI thread afterwards. Each
 * callback is skipped when no listener is set, so setLoadData must be called before execute() for
 * all three to fire. The task's result is always null.
 */
package com.alvedex.android.mail.util;

import android.content.Context;
import android.os.AsyncTask;

public class LoadDataAsync extends AsyncTask<String, String, String> {

	private LoadDataListener listener;

	
	public LoadDataAsync(Context context) {
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.startProgressDialog();
		if(listener!=null){
			listener.preExecute();
		}
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		this.stopProgressDialog();
		if(listener!=null){
			listener.postExecute();
		}
	}
	
	public void startProgressDialog() {

	}
	
	public void stopProgressDialog() {
		
	}
	
	@Override
	protected String doInBackground(String... params) {
		if(listener!=null){
			listener.doInBackground();
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		// When the task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so the
		// dialog is stopped here too and postExecute is not delivered.
		this.stopProgressDialog();
		super.onCancelled();
	}
	
	public void setLoadData(LoadDataListener listener){
		this.listener = listener;
	}

	public interface LoadDataListener {
		void preExecute();
		void postExecute();
		void doInBackground();
	}
}
