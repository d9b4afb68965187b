/*
 * Wraps the system NotificationManager in static helpers and builds the ongoing app-update
 * notification. getInstance fetches the manager from BaseApplication.globalContext on first use
 * and caches it in a static field, so that context must be set before any call. cancel, notify and
 * notify_app_update all go through that cached manager.
 */
package com.alvedex.android.mail.plugin.version;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.alvedex.android.mail.R;
import com.torrivia.android.basic.common.BaseApplication;

public class NotificationUtil {
    private static NotificationManager manager;

    public static final int APP_UPDATE_DOWNLOAD = 0;

    public static final int TREASURE_PUSH_SERVER = 211;

    /***
     * 功能描述:摧毁通知栏
     */
    public static void cancalAll() {
        getInstance().cancelAll();
    }

    public static void cancel(int id) {
        getInstance().cancel(id);
    }

    /***
     * 功能描述:显示通知栏
     */
    public static void notify(int id, Notification notification) {
        getInstance().notify(id, notification);
    }

    public static NotificationManager getInstance() {
        if (manager == null) {
            String ns = Context.NOTIFICATION_SERVICE;
            manager = (NotificationManager) BaseApplication.globalContext.getSystemService(ns);
        }
        return manager;
    }

    private static Notification notification;

    /**
     * Posts under APP_UPDATE_DOWNLOAD, so a repeat call replaces the shown notification instead of
     * adding a second one. The returned object lets the caller change contentView and post it
     * again.
     */
    public static Notification notify_app_update(Intent intent) {
        Notification notification = new Notification();
        // 设置通知的图标
        notification.icon = R.drawable.ml_icon_applogo;
        // 状态栏显示的通知文本提示
        notification.tickerText = "检查更新";
        // 自定义通知布局
        notification.contentView = new RemoteViews(BaseApplication.globalContext.getPackageName(),
            R.layout.base_notification_app_update);

        // FLAG_NO_CLEAR keeps the notification through the user's clear-all; cancel or cancalAll
        // removes it.
        notification.flags = Notification.FLAG_NO_CLEAR;

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so a tap
        // delivers the intent from this call.
        notification.contentIntent = PendingIntent.getActivity(BaseApplication.globalContext, 0, intent,
            PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationUtil.notify(APP_UPDATE_DOWNLOAD, notification);

        return notification;
    }

}
