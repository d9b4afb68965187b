/*
 * Clears push registrations on the servers when the app has no logged-in account. On creation the
 * service registers a receiver for the JPush-connected broadcast and then calls removePushTask. If
 * the JPush registration ID is still empty, the receiver calls removePushTask again once that
 * broadcast arrives. With an ID and no stored accounts, a RemoveTask runs on the cached pool,
 * where removePush posts fifteen clear requests through the handler made in onCreate and blocks
 * its worker on a latch for up to 30 seconds. The task's completion then stops the service, and
 * onDestroy unregisters the receiver.
 */
package com.alvedex.android.mail.server;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.common.AlvedexAPI;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.MailHttpResponseHandler;
import com.alvedex.android.mail.plugin.http.AlvedexHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;

public class RemovePushService extends Service {


    /**
     * Number of hosts in the second series built by removePush; together with ALVEDEX_COUNT it
     * sizes the latch, 11 + 4 = 15 requests.
     */
    static final int HUAYUNYOU_COUNT = 11;
    /**
     * Number of hosts in the first series; the loop index, 0 to 3, is placed into each host name.
     */
    static final int ALVEDEX_COUNT = 4;
    /**
     * The latest removal task; removePushTask cancels the previous one before starting a new one,
     * as happens when the connect broadcast arrives more than once.
     */
    RemoveTask mRemoveTask;

    Logger log = Logger.getLogger(RemovePushService.class);

    /**
     * Written by RemoveTask on its worker thread; removePushTask reads the ID into its own local
     * instead.
     */
    String registerId;

    Context context;

    /**
     * Cached pool that runs RemoveTask in place of AsyncTask's default executor; its threads are
     * named by sThreadFactory.
     */
    ExecutorService mExecutors =  Executors.newCachedThreadPool(sThreadFactory);

    /**
     * Numbers each new thread from 1 upward, so workers show as "RemovePushService #1", "#2" and
     * so on in logs.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "RemovePushService #" + mCount.getAndIncrement());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        log.d("======onCreate======");
        context = this;
        // The handler is bound to the thread running onCreate; removePush posts the request loops
        // onto it while the background worker waits on the latch, so it must exist before
        // removePushTask runs.
        mHandler = new Handler();
        // The receiver is registered before the first attempt, so a connect broadcast sent while
        // the ID is missing still triggers a retry.
        registerBroadCast();
        removePushTask();
    }

    /**
     * 清空推送
     */
    private void removePushTask() {
        String registerId = JPushInterface.getRegistrationID(context);
        log.d("removePushTask registerId:" + registerId);
        // An empty ID means JPush has not connected yet; nothing is sent and the service stays
        // alive until the connected broadcast calls this method again.
        if (TextUtils.isEmpty(registerId)) {
            log.d("removePushTask not regiester id:" + registerId);
            // 等待API连接成功后 发送广播 ,如果收到,则重新调用当前方法后删除
            // broadcast , com.alvedex.android.mail.BROADCAST_JPUSH_CONNECTED
        } else {
            List<AlvedexAccount> alvedexAccounts = MailApplication.userDB.getAccountList();
            if (alvedexAccounts != null && alvedexAccounts.size() != 0) {
                // 已经登录过了, 不进行删除
                ((MailApplication) getApplicationContext()).isNeedRemovePush = false;
                stopSelf();
            } else {
                if (mRemoveTask != null) {
                    mRemoveTask.cancel(true);
                }
                mRemoveTask = new RemoveTask();
                // executeOnExecutor runs the task on mExecutors, so its blocking wait does not
                // hold up AsyncTask's default executor.
                mRemoveTask.executeOnExecutor(mExecutors);
            }
        }
    }

    class RemoveTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // The ID is read again on the worker; if it is empty the task ends without requests,
            // and onPostExecute still stops the service.
            registerId = JPushInterface.getRegistrationID(context);
            log.d("registerId:" + registerId);
            if (TextUtils.isEmpty(registerId)) {
                log.e("Have not get register Id!!!!!!");
            } else {
                log.d("Remove push  start ======");
                removePush(registerId);
                log.d("Remove push  ebd======");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread after doInBackground returns, which for removePush is after
            // all fifteen requests finish or the 30-second wait expires.
            stopSelf();
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        log.d("======onDestroy======");
        super.onDestroy();
        unregisterBroadCast();
    }

    CountDownLatch countDownLatch;

    Handler mHandler;

    private void removePush(final String registerId) {
        // One slot per request: ALVEDEX_COUNT + HUAYUNYOU_COUNT = 15, each released in that
        // request's onFinish.
        final CountDownLatch latch = new CountDownLatch(HUAYUNYOU_COUNT + ALVEDEX_COUNT);
        // The requests are started from the handler's thread while this worker thread blocks
        // below; the shared field is set inside the runnable before the loops because
        // removePush(domain, registerId) copies it into each callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                countDownLatch = latch;
                for (int i = 0; i < ALVEDEX_COUNT; i++) {
                    String domain = "http://mail.ht" + i + ".pushhost-one.example";
                    log.d("domain:" + domain + "  registerId:" + registerId);
                    removePush(domain, registerId);
                }

                for (int i = 0; i < HUAYUNYOU_COUNT; i++) {
                    String domain = "http://mail.h" + i + ".pushhost-two.example";
                    log.d("domain:" + domain + "  registerId:" + registerId);
                    removePush(domain, registerId);
                }
            }
        });
        try {
            // Waits at most 30 000 ms; on timeout or interruption the method goes on and still
            // clears the flag, so unfinished requests are not tried again.
            latch.await(30000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        ((MailApplication)getApplicationContext()).isNeedRemovePush = false;


    }

    private void removePush(final String domain, final String registerId) {
        // Copied into a local so the callback counts down the latch that was current when this
        // request was created.
        final CountDownLatch latch = countDownLatch;
        RequestParams requestParams = new RequestParams();
        requestParams.put("registrationId", registerId);


        // The registration ID is sent as a query parameter appended to the clear-push path.
        String url = domain + AlvedexAPI.URL_CLEAR_PUSH + "?registrationId=" + registerId;
        AlvedexHttpClient.postBase(context, url, null, new MailHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                log.d("remove onSUccess:" + responseBody + "uri: " + getRequestURI());
            }

            @Override
            public void onFailure(String urlRequest, Throwable throwable) {
                super.onFailure(urlRequest, throwable);
                log.d("remove onFailure:" + getRequestURI());
            }


            @Override
            public void onFinish() {
                super.onFinish();
                log.d("remove onFinish: " + getRequestURI());
                // Only onFinish releases the latch, so a success and a failure count the same
                // toward ending the wait.
                latch.countDown();
            }
        });
    }


    /**
     * 注册广播
     */
    public void registerBroadCast() {
        refreshMailListBroadCast = new RefreshMailListBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alvedex.android.mail.BROADCAST_JPUSH_CONNECTED");
        // Listens only for the JPush-connected action; onReceive checks the action again before
        // retrying.
        registerReceiver(refreshMailListBroadCast, intentFilter);
    }

    /**
     * 广播反注册
     */
    public void unregisterBroadCast() {
        // Called from onDestroy; the receiver is the one created in registerBroadCast during
        // onCreate.
        unregisterReceiver(refreshMailListBroadCast);
    }

    public RefreshMailListBroadCast refreshMailListBroadCast;

    public class RefreshMailListBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            log.d("onReceive:" + intent.getAction());
            if ("com.alvedex.android.mail.BROADCAST_JPUSH_CONNECTED".equals(intent.getAction())) {
                // 再次清除推送
                removePushTask();
            }
        }
    }


}
