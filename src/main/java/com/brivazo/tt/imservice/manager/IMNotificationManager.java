/*
 * Shows or removes status bar notifications for chat sessions. The hash of the session key serves
 * as the notification id and as the PendingIntent request code, so a new message replaces its
 * session's notice and cancelSessionNotifications removes exactly that one. Each method fetches
 * the system NotificationManager from the context given at start and does nothing while there is
 * none. notifyMessage builds the title, text and launch intent from the message, the contact and
 * group managers, and the unread count.
 */
package com.brivazo.tt.imservice.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alvedex.android.libs.util.Logger;
import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.DB.entity.PeerEntity;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.config.DBConstant;
import com.brivazo.tt.imservice.entity.MsgAnalyzeEngine;

/**
 * One status bar notification per session with unread messages; tapping it opens the session's chat.
 */
public class IMNotificationManager extends IMManager {
    private Logger logger = Logger.getLogger(IMNotificationManager.class);
    private static IMNotificationManager inst = new IMNotificationManager();

    /**
     * The channel id used on API 26 and later; the channel is created on every notify, and the
     * platform keeps one channel per id.
     */
    private static final String CHANNEL_ID = "im_message";

    public static IMNotificationManager instance() {
        return inst;
    }

    private IMNotificationManager() {
    }

    @Override
    public void doOnStart() {
    }

    @Override
    public void reset() {
        cancelAllNotifications();
    }

    /** A new login starts without the notices of an earlier one. */
    public void onLoginSuccess() {
        cancelAllNotifications();
    }

    public void cancelAllNotifications() {
        NotificationManager manager = getManager();
        if (manager != null) {
            manager.cancelAll();
        }
    }

    public void cancelSessionNotifications(String sessionKey) {
        NotificationManager manager = getManager();
        if (manager != null) {
            // The same id notifyMessage uses, so only that session's notification is removed.
            manager.cancel(sessionKey.hashCode());
        }
    }

    private NotificationManager getManager() {
        // Null until onStartIMManager has set the context.
        return ctx == null ? null : (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Shows "sender: text" (or the count) for the session of msg. */
    void notifyMessage(MessageEntity msg, int unreadCount) {
        NotificationManager manager = getManager();
        if (manager == null) {
            return;
        }
        UserEntity sender = IMContactManager.instance().findContact(msg.getFromId());
        // An unknown sender gives an empty name rather than null, so the texts below never contain
        // "null".
        String senderName = sender == null ? "" : sender.getMainName();
        String title = senderName;
        // In a group the title is the group's name, falling back to the sender's name when the
        // group is not known.
        if (msg.getSessionType() == DBConstant.SESSION_TYPE_GROUP) {
            PeerEntity group = IMGroupManager.instance().findGroup(msg.getToId());
            title = group == null ? senderName : group.getMainName();
        }
        // Plain text goes through textSessionDisplay; every other display type is replaced by its
        // fixed placeholder.
        String text = msg.getDisplayType() == DBConstant.SHOW_ORIGIN_TEXT_TYPE ? MsgAnalyzeEngine.textSessionDisplay(msg.getContent())
                : displayText(msg.getDisplayType());
        if (msg.getSessionType() == DBConstant.SESSION_TYPE_GROUP) {
            text = senderName + ": " + text;
        }
        // With one unread message the text is left as it is; above that, the count in brackets is
        // put in front.
        if (unreadCount > 1) {
            text = "[" + unreadCount + "条] " + text;
        }
        // The app's own launch intent, or an empty one when the package has none; the session key
        // extra is what the opened screen gets to find the chat.
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra("chat_session_key", msg.getSessionKey());
        // The per-session request code keeps the sessions' PendingIntents apart, and
        // FLAG_UPDATE_CURRENT makes the latest extras replace older ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, msg.getSessionKey().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "IM", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(ctx, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(ctx);
        }
        // created is in seconds, and the long factor keeps the product from overflowing int:
        // 3,000,000 s times 1000 is 3e9, past int's 2,147,483,647.
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setWhen(msg.getCreated() * 1000L)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(msg.getSessionKey().hashCode(), builder.build());
        logger.d("notification#session %s unread %d", msg.getSessionKey(), unreadCount);
    }

    /**
     * Maps each non-text display type to its fixed summary string; an unknown type gets the error
     * placeholder.
     */
    private static String displayText(int displayType) {
        switch (displayType) {
            case DBConstant.SHOW_IMAGE_TYPE:
                return DBConstant.DISPLAY_FOR_IMAGE;
            case DBConstant.SHOW_AUDIO_TYPE:
                return DBConstant.DISPLAY_FOR_AUDIO;
            case DBConstant.SHOW_MIX_TEXT:
                return DBConstant.DISPLAY_FOR_MIX;
            case DBConstant.SHOW_SYSTEM_TYPE:
                return DBConstant.DISPLAY_FOR_SYSTEM;
            case DBConstant.SHOW_FILE_TYPE:
                return DBConstant.DISPLAY_FOR_FILE;
            case DBConstant.SHOW_WORKFLOW_TYPE:
                return DBConstant.DISPLAY_FOR_WORKFLOW;
            case DBConstant.SHOW_FILE_STATUS_TYPE:
                return DBConstant.DISPLAY_FOR_FILE_STATUS;
            case DBConstant.SHOW_EMAIL_TYPE:
                return DBConstant.DISPLAY_FOR_EMAIL;
            case DBConstant.SHOW_BULLETIN_TYPE:
                return DBConstant.DISPLAY_FOR_BULLETIN;
            default:
                return DBConstant.DISPLAY_FOR_ERROR;
        }
    }
}
