/*
 * Applies a reminder setting to every account in the HYY account list on a worker thread and
 * reports one combined result. The constructor starts a dedicated HandlerThread. doInBackground
 * loads the accounts, posts one PushManager call per account onto that thread and blocks on a
 * latch until each call has called back. onPostExecute or onCancelled quits the HandlerThread, and
 * onPostExecute tells the caller onSuccess only if no account reported failure.
 */
package com.alvedex.android.mail.server;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.data.AlvedexAccount;

import java.util.List;
import java.util.concurrent.CountDownLatch;

public class SetPushTask extends AsyncTask {

    Logger log = Logger.getLogger(SetPushTask.class);
    String registerId;

    Context mContext;
    /**
     * Starts true and is cleared by any one failed account, so a single failure makes the whole
     * task report onFailed.
     */
    boolean isSuccess = true;
    PushManager.CallBack mCallback;
    /**
     * True sends setReminder with null extra arguments, false sends setAccoutReminder; isOpen is
     * passed to either call.
     */
    boolean isStar = false;
    boolean isOpen;
    public SetPushTask(Context context, boolean isStar, boolean isOpen, PushManager.CallBack callback) {
        this.mContext = context;
        this.isStar = isStar;
        this.isOpen = isOpen;
        this.mCallback = callback;
        // Created in the constructor so mHandler is ready before doInBackground posts to it.
        mHandlerThread = new HandlerThread("SetPushTask");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    @Override
    protected Object doInBackground(Object[] params) {
        List<AlvedexAccount> alvedexAccounts = MailApplication.userDB.getHYYAccountList();
        log.d("Remove push  start ======");
        setPush(registerId, alvedexAccounts);
        log.d("Remove push  ebd======");
        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        mHandlerThread.quit();
    }

    @Override
    protected void onPostExecute(Object o) {
        mHandlerThread.quit();
        if (mCallback != null) {
            if (isSuccess) {
                mCallback.onSuccess();
            } else {
                mCallback.onFailed();
            }
        }
    }

    CountDownLatch countDownLatch;
    Handler mHandler;

    HandlerThread mHandlerThread;

    private void setPush(final String registerId, final List<AlvedexAccount> accountList) {
        // One slot per account; with an empty list the count is 0, await returns at once and the
        // caller gets onSuccess.
        countDownLatch = new CountDownLatch(accountList.size());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < accountList.size(); i++) {
                    AlvedexAccount account = accountList.get(i);
                    log.d(i + ">  account :" + account.username +"  registerId:" + registerId);
                    setPush(account);
                }
            }
        });

        log.d("Wating for setPush response ");
        try {
            // Waits with no timeout, so the task finishes only after every posted account call has
            // called back.
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        log.d("setPush finish");
    }

    private void setPush(AlvedexAccount account) {
        PushManager.CallBack callback = new PushManager.CallBack() {
            @Override
            public void onSuccess() {
                countDownLatch.countDown();
            }

            @Override
            public void onFailed() {
                // Failure records the result and counts down too, so the wait always ends.
                isSuccess = false;
                countDownLatch.countDown();
            }
        };
        if (isStar) {
            PushManager.getInstance(mContext).setReminder(account, isOpen, null, null, callback);
        } else {
            PushManager.getInstance(mContext).setAccoutReminder(account, isOpen, callback);
        }

    }


}
