/*
 * While running, checks connectivity about once a second on a low-priority background thread and
 * shows a no-network toast when the connection is lost. onCreate starts the worker thread and
 * posts the first check. Each check posts the next one with a 1000 ms delay, so the loop runs
 * until onDestroy removes the pending check and quits the thread. count keeps the toast to one per
 * outage.
 */
package com.alvedex.android.mail.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.alvedex.android.mail.R;
import com.torrivia.android.basic.util.ToastUtil;

public class NetCheckServer extends Service {

	private final int CHECK_NET_VALID = 10;
	private HandlerThread mWorkingThread = null;
	private WorkingHandler mWorkingHandler = null;

	@Override
	public IBinder onBind(Intent arg0) {
		// Started only, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mWorkingThread = new HandlerThread("WorkThread", Thread.MIN_PRIORITY);
		mWorkingThread.start();
		mWorkingHandler = new WorkingHandler(mWorkingThread.getLooper());
		mWorkingHandler.obtainMessage(CHECK_NET_VALID).sendToTarget();
	}

	@Override
	public void onDestroy() {
		// Pending checks are removed before the looper quits, so no further check is queued.
		mWorkingHandler.removeMessages(CHECK_NET_VALID);
		mWorkingThread.quit();
		super.onDestroy();
	}

	/**
	 * Touched only inside dispatchMessage, which runs on the worker thread.
	 */
	private int count=0;
	private class WorkingHandler extends Handler {

		WorkingHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case CHECK_NET_VALID:

				if (!isConnectInternet()) {
					// 0 means no toast since the last connected check. After a toast, count is
					// non-zero, so later failed checks stay silent until a connected check resets
					// it.
					if(count==0){
						ToastUtil.showToast(R.string.mail_no_net);
						count++;
						if(count==10){
							count=1;
						}
					}
				}else{
					count=0;
				}
				Message myMsg = mWorkingHandler.obtainMessage(CHECK_NET_VALID);
				mWorkingHandler.sendMessageDelayed(myMsg, 1000);

			}
		}
	}

	/**
	 * Returns false when there is no active network; otherwise it returns that network's
	 * isAvailable result.
	 */
	public boolean isConnectInternet() {
		boolean netSataus = false;
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			netSataus = networkInfo.isAvailable();
		}
		return netSataus;
	}
}
