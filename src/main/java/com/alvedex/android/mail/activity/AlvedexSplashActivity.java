/*
 * Startup screen. onCreate first turns on push reminders once: if the remind-when-exit flag is not
 * set, it sets it and registers reminders for each account whose own remind flag is on. It then
 * registers the receiver and starts InitThread. InitThread initializes DataManager off the UI
 * thread, waits until at least TIME_LOADING has passed, then on the UI thread opens the
 * add-account screen when there are no accounts, or the account list otherwise, and finishes. The
 * receiver registered in onCreate is unregistered in onDestroy, and the connected broadcast calls
 * notify on waitRegisterId.
 */
package com.alvedex.android.mail.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.widget.dialog.AlertMsgDialog;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.common.AlvedexBaseActivity;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.server.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.torrivia.android.basic.common.AppManager;

import java.util.List;

/**
 * 欢迎滑页
 */
public class AlvedexSplashActivity extends AlvedexBaseActivity {
    Logger log = Logger.getLogger(AlvedexSplashActivity.class);
    /**
     * Minimum time in milliseconds that the splash stays up before navigating.
     */
    static final long TIME_LOADING = 2000;
    DataManager mDataManager;
    public RefreshMailListBroadCast refreshMailListBroadCast;
    /**
     * Monitor object; RefreshMailListBroadCast calls notify on it when the connected broadcast
     * arrives.
     */
    Object waitRegisterId = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.updateOnlineConfig(this);
        mDataManager = DataManager.getInstance(this);
        checkIfOpenRemind();
        registerBroadCast();
        // The receiver is registered before the thread starts, so a broadcast arriving during init
        // is not missed.
        new InitThread().start();
    }

    void checkIfOpenRemind() {
        // The flag is set to true before reminders are set up, so later launches skip this block
        // for as long as the stored flag stays true.
        if (!PushManager.getRemindWhenExit(context)) {
            PushManager.setRemindWhenExit(context, true);
            setUpPush();
        }
    }

    private void setUpPush() {
        List<AlvedexAccount> accountList = DataManager.getInstance(context).getAllAccount();
        for (AlvedexAccount account : accountList) {
            if (PushManager.getAccountRemind(context, account))
                setUpPush(account);
        }
    }

    private void setUpPush(final AlvedexAccount account) {
        if (account != null) {
            // Only failures are acted on, by logging the account's username; success does nothing.
            PushManager.getInstance(context).setAccoutReminder(account, true, new PushManager.CallBack() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailed() {
                    log.e("Set remind failed: " + account.username);
                }
            });
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.alvedex_activity_splash);
        addActivity(this);
    }

    @Override
    public void setTitleBarAction() {

    }

    /**
     * 解注册
     */
    @Override
    protected void onDestroy() {
        removeActivity(this);
        unregisterBroadCast();
        super.onDestroy();
    }

    class InitThread extends Thread {
        boolean isFirstLogin = false;
        boolean isNetError = false;

        public void run() {
            setName("InitThread");
            long startTime = System.currentTimeMillis();

            mDataManager = DataManager.getInstance(context);
            mDataManager.init();

            // No stored accounts after init counts as a first login.
            if (mDataManager.getAllAccount().size() == 0) {
                isFirstLogin = true;
            }

            // 保证启动页至少显示TIME_LOADING毫秒
            long duration = System.currentTimeMillis() - startTime;
            if (duration < TIME_LOADING) {
                try {
                    // If interrupted, the stack trace is printed and navigation goes ahead early.
                    Thread.currentThread().sleep(TIME_LOADING - duration);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Navigation happens only when isNetError is false; both branches finish the
                    // splash so Back does not return to it.
                    if (!isNetError) {
                        if (isFirstLogin) {
                        	startActivity(new Intent(context,AlvedexAddAccountListActivity.class));
              	          	finish();
                        } else {
                        	 startActivity(new Intent(context,AlvedexAccountListActivity.class));
             	          	finish();
                        }
                    }
                }
            });
        }
    }

    /**
     * Retry starts a new InitThread; Exit ends the app through AppManager.
     */
    void showNetWorkDlg() {
        AlertMsgDialog netWorkDlg = new AlertMsgDialog();
        netWorkDlg.setTitle(context.getString(R.string.mail_server_not_avaliable));
        netWorkDlg.setPositiveText(context.getString(R.string.mail_net_dlg_retry));
        netWorkDlg.setNegativeText(context.getString(R.string.mail_net_dlg_exit));
        netWorkDlg.setNoticeDialogListener(new AlertMsgDialog.NoticeDialogListener() {
            @Override
            public void onDialogPositiveClick(DialogInterface dialog) {
                new InitThread().start();
                dialog.dismiss();
            }

            @Override
            public void onDialogNegativeClick(DialogInterface dialog) {
                AppManager.getInstance().exit();
                dialog.dismiss();
            }
        });
        netWorkDlg.show(getFragmentManager(), null);
    }

    public void registerBroadCast() {
        refreshMailListBroadCast = new RefreshMailListBroadCast();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alvedex.android.mail.BROADCAST_JPUSH_CONNECTED");
        registerReceiver(refreshMailListBroadCast, intentFilter);
    }

    public void unregisterBroadCast() {
        // Must pair with registerBroadCast in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(refreshMailListBroadCast);
    }

    /**
     * 接收推送连接广播
     */
    public class RefreshMailListBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {
            log.d("onReceive:" + intent.getAction());
            if ("com.alvedex.android.mail.BROADCAST_JPUSH_CONNECTED".equals(intent.getAction())) {
                // notify needs the monitor held, otherwise it throws IllegalMonitorStateException.
                synchronized (waitRegisterId) {
                    waitRegisterId.notify();
                }
            }
        }
    }
}
