/*
 * Manages outgoing mail: it stores each mail to send, starts a MailSender for it, tracks progress
 * and shows system notifications for it. A mail enters through sendMail(AlvedexMailDetail) for a
 * new or re-edited mail, or through resendMail(), which reloads the stored to-send list and calls
 * sendMail(long) for each eligible mail. Database work runs on the io scheduler, while sender
 * start-up, listener fan-out and notifications run on the Android main thread. The internal
 * mListener receives every sender callback, writes the new status to the database and forwards the
 * event to registered listeners. The sender list, the mail cache and the progress-notification map
 * are the state shared across these paths; a connectivity receiver registered at login triggers
 * resends.
 */
package com.alvedex.android.mail.server.sendmailservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.libs.util.NetworkUtil;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.activity.AlvedexMailListActivity;
import com.alvedex.android.mail.common.AlvedexConst;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.data.AlvedexFolder;
import com.alvedex.android.mail.data.AlvedexMail;
import com.alvedex.android.mail.data.AlvedexMailDetail;
import com.alvedex.android.mail.event.MailListUpdateEvent;
import com.alvedex.android.mail.protocol.FolderTypeEnum;
import com.alvedex.android.mail.server.sendmailservice.MailSender.SendListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 邮件发送管理器
 */
public class SendMailManager {

    Logger log = Logger.getLogger(SendMailManager.class);
    private static SendMailManager sInstance;
    /**
     * Senders that have been started and not yet finished, cancelled or failed. Every access locks
     * on the list itself, so lookups here and removals from io threads do not interleave.
     */
    private List<MailSender> mMailSenderList = new ArrayList<>();
    /**
     * External listeners that receive, through the notify methods, every callback this manager
     * gets from its own senders.
     */
    List<MailSender.SendListener> mListenerList = new ArrayList<>();
    /**
     * Holds only the progress notifications built by showNotification, so later progress calls can
     * update the same RemoteViews instead of rebuilding them. cancelNotification and
     * cancelAllNotification remove the entries.
     */
    SparseArray<Notification> mNotificationList = new SparseArray<>();                //头id和推送notification映射
    /**
     * Keyed by header id (AlvedexMail._id, equal to AlvedexMailDetail.foreignId). Notifications look
     * mails up here, so a mail missing from this cache gets no progress or failure notification.
     */
    LongSparseArray<AlvedexMail> mToSendMailList = new LongSparseArray<>();            //头id和发送邮件映射，临时缓存发送邮件列表
    /**
     * Header ids handed to sendMail(long) by resend whose sender has not started yet. This stops a
     * second resend from sending the same mail while the first detail lookup is still running on
     * the io thread.
     */
    private final Set<Long> mPendingSendIds = new HashSet<>();
    boolean isRegisterBroadcast = false;  //是否注册了网络监听广播
    /**
     * Created without a Looper argument, so it posts to the thread that built the manager;
     * delayCancelNotifyation relies on it.
     */
    Handler mHandler = new Handler();
    private Context mContext;

    /**
     * Used as the PendingIntent request code, not as a notification id; notifications are posted
     * under the header id.
     */
    static final int NOTIF_ID = 0x1111;

    private SendMailManager(Context context) {
        mContext = context;
    }

    /**
     * 获取单例
     */
    public static SendMailManager getInstance(Context context) {
        // Only the first call's context is stored; contexts passed to later calls are ignored.
        if (sInstance == null)
            sInstance = new SendMailManager(context);
        return sInstance;
    }

    /**
     * 登陆成功后调用，开始监听网络变化
     */
    public void onLoginSuccess() {
        registerReceiver();
    }

    /**
     * 登出成功后调用
     */
    public void onLogout() {
        unRegisterReceiver();
        // Unregistering first means no connectivity broadcast can start a new resend while reset
        // cancels the existing senders and notifications.
        reset();
    }

    /**
     * 停止所有发送任务
     */
    void cancelAllSender() {
        synchronized (mMailSenderList) {
            for (MailSender mailSender : mMailSenderList) {
                // The list is cleared right after, so if a cancelled sender still reports back,
                // removeMailList finds nothing and only logs an error.
                mailSender.cancel();
            }
            mMailSenderList.clear();
        }
    }

    /**
     * 重置所有发送任务和通知
     */
    public void reset() {
        cancelAllSender();
        cancelAllNotification();
    }

    /**
     * 注册网络变化监听广播
     */
    void registerReceiver() {
        // The flag stops a second login from registering the same receiver twice.
        if (!isRegisterBroadcast) {
            isRegisterBroadcast = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.registerReceiver(netReceiver, intentFilter);
        }
    }

    /**
     * 解注册网络变化监听函数
     */
    void unRegisterReceiver() {
        if (isRegisterBroadcast) {
            try {
                // The flag is cleared before the call, so even if unregistering throws, a later
                // registerReceiver can register again.
                isRegisterBroadcast = false;
                mContext.unregisterReceiver(netReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 监听网络断开以及连接事件,发送邮件
     */
    private BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            log.d("net changed action:%s", action);
            /**
             * 网络变化监听回调方法
             */
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean isConnected = NetworkUtil.isNetworkConnected(context);
                log.d("net changed   " + isConnected);
                // Only a change to connected triggers work; losing the network does nothing here.
                if (isConnected) {
                    resendMail();
                }
            }
        }
    };

    /**
     * 邮件发送监听器
     */
    MailSender.SendListener mListener = new MailSender.SendListener() {
        @Override
        public void onStart(final AlvedexMailDetail detail) {
            // Status 1 is written to the database on an io thread, and external listeners are told
            // on the main thread after the write has run.
            Observable.create(new Observable.OnSubscribe<AlvedexMailDetail>() {
                @Override
                public void call(Subscriber<? super AlvedexMailDetail> subscriber) {
                    MailApplication.userDB.updateMailStatus(detail.foreignId, 1);
                    subscriber.onNext(detail);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AlvedexMailDetail>() {
                @Override
                public void call(AlvedexMailDetail mailDetail) {
                    notifyStart(mailDetail);
                }
            });
        }

        @Override
        public void onProgress(final AlvedexMailDetail detail, final long progress, final long totalProgress) {
            // The bar is scaled to 0..1000. For example, 250 of 1000 bytes gives 1000*250/1000 =
            // 250. A total of 0 shows a full bar instead of dividing by zero. The product is
            // computed in long before the int cast.
            int p;
            if (totalProgress == 0) {
                p = 1000;
            } else {
                p = (int) (1000 * progress / totalProgress);
            }
            // The notification needs the cached header. If the mail is not in mToSendMailList,
            // showNotification only logs an error and listeners are still notified.
            showNotification(mToSendMailList.get(detail.foreignId), 1, p, 1000);
            notifyProgress(detail, progress, totalProgress);
        }

        @Override
        public void onSuccess(final AlvedexMailDetail detail) {
            log.d("onSuccess " + detail.subject);
            Observable.create(new Observable.OnSubscribe<AlvedexMailDetail>() {
                @Override
                public void call(Subscriber<? super AlvedexMailDetail> subscriber) {
                    // A sent mail leaves both the cache and the active sender list, so resend will
                    // not pick it up again.
                    removeToSendMail(detail.foreignId);
                    removeMailList(detail.foreignId);
                    subscriber.onNext(detail);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<AlvedexMailDetail>() {
                        @Override
                        public void call(AlvedexMailDetail mailDetail) {
                            // The progress notification is cancelled first, and the success
                            // notification is then posted under the same id.
                            notifySuccess(detail);
                            cancelNotification((int) mailDetail.foreignId);
                            EventBus.getDefault().post(new MailListUpdateEvent(detail.accountId, detail.folderName));
                            showSuccessNotification(mailDetail.foreignId, mailDetail.subject);
                        }
                    });
        }

        @Override
        public void onFailed(final AlvedexMailDetail detail, int errCode, String errMsg) {
            log.d("onFailed");
            final int status;
            // Error codes -2, 1001, 1002 and 1003 store status 3, and every other code stores
            // status 2. getStatusString shows these two values with different status strings.
            if (errCode != -2 && errCode != 1001 && errCode != 1002 && errCode != 1003) {
                status = 2;
            } else {
                status = 3;
            }
            final int st = status;
            Observable.create(new Observable.OnSubscribe<AlvedexMailDetail>() {
                @Override
                public void call(Subscriber<? super AlvedexMailDetail> subscriber) {
                    removeMailList(detail.foreignId);
                    MailApplication.userDB.updateMailStatus(detail.foreignId, st);
                    subscriber.onNext(detail);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<AlvedexMailDetail>() {
                        @Override
                        public void call(AlvedexMailDetail mailDetail) {
                            notifyFailed(detail, errCode, errMsg);
                            cancelNotification((int) mailDetail.foreignId);
                            // The failed mail stays in mToSendMailList, so the lookup still finds
                            // its header for the notification, and a later resend can retry it.
                            showFailedNotification(mToSendMailList.get(detail.foreignId));
                        }
                    });
        }

        @Override
        public void onCancel(final AlvedexMailDetail detail) {
            log.d("onCancel:" + detail.foreignId);
            Observable.create(new Observable.OnSubscribe<AlvedexMailDetail>() {
                @Override
                public void call(Subscriber<? super AlvedexMailDetail> subscriber) {
                    // Status 4 is the value resend checks to skip a mail, so a cancelled mail is
                    // not resent automatically.
                    removeMailList(detail.foreignId);
                    MailApplication.userDB.updateMailStatus(detail.foreignId, 4);
                    subscriber.onNext(detail);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AlvedexMailDetail>() {
                @Override
                public void call(AlvedexMailDetail mailDetail) {
                    notifyCancel(detail);
                    cancelNotification((int) mailDetail.foreignId);
                }
            });
        }
    };


    /**
     * 重发所有未取消且未在发送中的待发送邮件
     */
    private void resend() {
        // A cached mail is resent only if it is non-null, has no active sender, is not already
        // pending and does not have sendStatus 4.
        synchronized (mToSendMailList) {
            for (int i = 0; i < mToSendMailList.size(); i++) {
                AlvedexMail mail = mToSendMailList.valueAt(i);
                if (mail != null && getMailSender(mail._id) == null && !mPendingSendIds.contains(mail._id)) {
                    log.d("resend " + mail.subject + "  mail.sendStatus" + mail.sendStatus);
                    if (mail.sendStatus != 4) {
                        // The id is marked pending before the asynchronous detail lookup starts.
                        // sendMail(AlvedexMailDetail) removes it once the sender is in
                        // mMailSenderList.
                        mPendingSendIds.add(mail._id);
                        sendMail(mail._id);
                    }
                }
            }
        }
    }

    /**
     * 取消所有推送
     */
    void cancelAllNotification() {
        // Only ids stored in the map are cancelled, which means progress notifications. Success
        // and failure notifications are posted outside it and are not cancelled here.
        int size = mNotificationList.size();
        for (int i = 0; i < size; i++) {
            int headId = mNotificationList.keyAt(i);
            NotificationManager notifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notifyMgr.cancel(headId);
        }
        mNotificationList.clear();
    }

    /**
     * 发送未发送成功的邮件列表,异步执行
     */
    public void resendMail() {
        log.d("loadToSendMailList");
        Observable.create(new Observable.OnSubscribe<List<AlvedexMail>>() {
            @Override
            public void call(Subscriber<? super List<AlvedexMail>> subscriber) {
                // The folder-type argument selects which stored mails count as waiting to be sent;
                // the result replaces the whole cache.
                List<AlvedexMail> mailList = MailApplication.userDB.getMailListByFolderType("9");
                subscriber.onNext(mailList);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<AlvedexMail>>() {
            @Override
            public void call(List<AlvedexMail> mailList) {
                synchronized (mToSendMailList) {
                    // The cache is rebuilt and resend runs under the same lock, so no removal can
                    // slip in between.
                    mToSendMailList.clear();
                    for (AlvedexMail mail : mailList) {
                        mToSendMailList.put(mail._id, mail);
                    }
                    resend();
                }
            }
        });
    }

    /**
     * 发送邮件
     */
    public void sendMail(final long headId) {
        // The detail is loaded by header id on an io thread and then passed to the detail overload
        // on the main thread.
        Observable.just(headId)
                .observeOn(Schedulers.io())
                .map(new Func1<Long, AlvedexMailDetail>() {
                    @Override
                    public AlvedexMailDetail call(Long aLong) {
                        return MailApplication.userDB.getMailDetailByHeadId(aLong);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AlvedexMailDetail>() {
            @Override
            public void call(AlvedexMailDetail mailDetail) {
                sendMail(mailDetail);
            }
        });
    }

    public MailSender sendMail(AlvedexMailDetail mailDetail) {
        log.d("sendMail: " + mailDetail.subject);
        // The sender is created and returned at once, but it only gets its listener and starts in
        // the main-thread subscriber below, after the database work.
        final MailSender mailSender = new MailSender(mContext, mailDetail, false);
        Observable.create(new Observable.OnSubscribe<AlvedexMailDetail>() {
            @Override
            public void call(Subscriber<? super AlvedexMailDetail> subscriber) {
                // Deleting the old header and setting _id to -1 sends a re-edited mail down the
                // new-record branch, which stores it again under a new header id.
                if (mailDetail.isReEditToSend) {        //重新编辑的发送邮件要删除以前的数据库记录
                    MailApplication.userDB.deleteMail(mailDetail.foreignId);
                    mailDetail._id = -1;
                }
                if (mailDetail._id >= 0) {
                    // An existing mail only has its status set to 1. It is not added to
                    // mToSendMailList here, so its notifications depend on a resendMail having
                    // cached it.
                    AlvedexMail alvedexMail = MailApplication.userDB.getMail(mailDetail.foreignId);
                    alvedexMail.sendStatus = 1;
                    MailApplication.userDB.updateMailStatus(alvedexMail._id, 1);
                    subscriber.onNext(mailDetail);
                } else {
                    // A new mail gets a header in the to-send folder, which is created if the
                    // account has none, and the header is cached so notifications can find it.
                    AlvedexMail alvedexMail = AlvedexMail.convert(mailDetail);
                    alvedexMail.folderName = FolderTypeEnum.convertFolderName(FolderTypeEnum.TOSEND.intValue(), mContext);
                    alvedexMail.sendStatus = 1;
                    AlvedexFolder folder = MailApplication.userDB.getFolderByNavId(mailDetail.accountId, FolderTypeEnum.TOSEND.getFolderName());
                    if (folder == null) {
                        folder = MailApplication.userDB.createToSendFolder(mailDetail.accountId);
                    }
                    alvedexMail.folderPid = folder._id;
                    alvedexMail._id = MailApplication.getUserDB().saveHyyMailList(mailDetail.accountId, alvedexMail);
                    synchronized (mToSendMailList) {
                        mToSendMailList.put(alvedexMail._id, alvedexMail);
                    }
                    // The detail is linked to its header through foreignId. Every later lookup,
                    // status update and notification id uses this value.
                    mailDetail.foreignId = alvedexMail._id;
                    mailDetail._id = MailApplication.getUserDB().saveMailDetail(mailDetail);
                    subscriber.onNext(mailDetail);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AlvedexMailDetail>() {
            @Override
            public void call(AlvedexMailDetail mailDetail) {
                // The listener must be attached before sendMail() starts, or the first callbacks
                // would not reach mListener.
                mailSender.addListener(mListener);   //添加发送监听
                synchronized (mMailSenderList) {
                    mailSender.sendMail();
                    // The first progress notification shows an empty bar (0 of 0) until onProgress
                    // sends real values.
                    showNotification(mToSendMailList.get(mailDetail.foreignId), 1, 0, 0);
                    mMailSenderList.add(mailSender);
                    // The sender is in the active list before the pending mark is cleared, so
                    // resend always sees one of the two for this id.
                    mPendingSendIds.remove(mailDetail.foreignId);
                }
                // The event tells mail lists to reload, since the header was saved or its status
                // changed.
                EventBus.getDefault().post(new MailListUpdateEvent(mailDetail.accountId, mailDetail.folderName));
            }
        });
        return mailSender;
    }


    /**
     * 根据头id获取邮件发送索引
     *
     * @param headId
     * @return
     */
    public int getMailSenderIndex(long headId) {
        // A linear scan, matched on the detail's foreignId; -1 means no active sender.
        synchronized (mMailSenderList) {
            for (int i = 0; i < mMailSenderList.size(); i++) {
                MailSender mailSender = mMailSenderList.get(i);
                if (mailSender.getMailDetail().foreignId == headId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 根据头id获取邮件发送对象
     *
     * @param headId
     * @return
     */
    public MailSender getMailSender(long headId) {
        synchronized (mMailSenderList) {
            // Java monitors are reentrant, so the nested lock taken in getMailSenderIndex does not
            // block. Holding the lock across both calls keeps the index valid for the get.
            int index = getMailSenderIndex(headId);
            return index == -1 ? null : mMailSenderList.get(index);
        }
    }

    private MailSender removeMailList(long headId) {
        log.d("removeMailList:" + headId);
        synchronized (mMailSenderList) {
            int index = getMailSenderIndex(headId);
            MailSender sender = null;
            // A missing sender is logged and null is returned. This happens when cancelAllSender
            // has already cleared the list.
            if (index == -1) {
                log.e("not found:" + headId);
            } else {
                sender = mMailSenderList.remove(index);
            }
            return sender;
        }
    }

    /**
     * 添加邮件发送监听器
     *
     * @param l
     */
    public void addListener(SendListener l) {
        synchronized (mListenerList) {
            // A listener already registered is not added again, so it never receives the same
            // event twice.
            if (!mListenerList.contains(l)) {
                mListenerList.add(l);
            }
        }
    }

    /**
     * 删除邮件发送监听器
     *
     * @param l
     */
    public void removeListener(SendListener l) {
        synchronized (mListenerList) {
            mListenerList.remove(l);
        }
    }

    /**
     * 邮件开始发送通知
     *
     * @param mailDetail
     */
    private void notifyStart(AlvedexMailDetail mailDetail) {
        log.d("notifyStart");
        synchronized (mListenerList) {
            for (SendListener l : mListenerList) {
                l.onStart(mailDetail);
            }
        }
    }

    /**
     * 邮件进度更新通知
     *
     * @param mailDetail
     * @param progress
     * @param totalProgress
     */
    private void notifyProgress(AlvedexMailDetail mailDetail, long progress, long totalProgress) {
        synchronized (mListenerList) {
            for (SendListener l : mListenerList) {
                l.onProgress(mailDetail, progress, totalProgress);
            }
        }
    }

    /**
     * 发送邮件失败通知
     *
     * @param mailDetail
     * @param errCode
     * @param errMsg
     */
    private void notifyFailed(AlvedexMailDetail mailDetail, int errCode, String errMsg) {
        log.d("notifyFailed");
        synchronized (mListenerList) {
            for (SendListener l : mListenerList) {
                l.onFailed(mailDetail, errCode, errMsg);
            }
        }
    }

    /**
     * 发送邮件成功通知
     *
     * @param mailDetail
     */
    private void notifySuccess(AlvedexMailDetail mailDetail) {
        log.d("notifySuccess");
        synchronized (mListenerList) {
            for (SendListener l : mListenerList) {
                l.onSuccess(mailDetail);
            }
        }
    }

    /**
     * 发送邮件取消通知
     *
     * @param mailDetail
     */
    private void notifyCancel(AlvedexMailDetail mailDetail) {
        log.d("notifyCancel");
        synchronized (mListenerList) {
            for (SendListener l : mListenerList) {
                l.onCancel(mailDetail);
            }
        }
    }

    /**
     * 移除待发送邮件
     *
     * @param headId
     */
    private void removeToSendMail(long headId) {
        synchronized (mToSendMailList) {
            mToSendMailList.delete(headId);
        }
    }

    /**
     * 取消邮件发送
     *
     * @param headId
     */
    public void cancelMail(long headId) {
        MailSender mailSender = getMailSender(headId);
        if (mailSender != null)
            mailSender.cancel();
    }

    /**
     * 显示失败通知
     */
    public void showFailedNotification(AlvedexMail mail) {
        // A mail not in the cache gets only a log line and no failure notification.
        if (mail == null) {
            log.e("showFailedNotification  mail == null");
        } else {
            Notification notification;
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
            builder.setTicker(mContext.getString(R.string.mail_send_failed));
            builder.setContentTitle(mail.subject);
            builder.setContentText(mContext.getString(R.string.mail_send_failed));
            builder.setSmallIcon(AlvedexConst.getNotifyIcon());
            builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), AlvedexConst.getLogo()));
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSound(sound);
            Intent intent = getTosendIntent(mail);
            // Every notification uses the same request code with FLAG_UPDATE_CURRENT. The newest
            // intent's extras therefore replace those of all earlier pending intents for this
            // activity.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, NOTIF_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            notification = builder.build();
            NotificationManager notifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // The failure notification uses the header id, the same id the progress notification
            // used.
            notifyMgr.notify((int) mail._id, notification);
        }
    }


    /**
     * 显示邮件发送进度通知
     */
    public void showNotification(AlvedexMail mail, int status, int progress, int max) {
        if (mail == null) {
            log.e("showNotification mail == null");
        } else {
            Notification notification;
            // The long header id is cast to int to serve as the notification id and the map key.
            int headId = (int) mail._id;
            String title = mail.subject;
            String ticker = String.format(mContext.getString(R.string.mail_ntf_ticker_sendmail), title);
            NotificationManager notifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notifyMgr == null) {
                log.e("notifyMgr is null !!!");
            } else {
                // If a notification is already cached for this id, its views are updated in place.
                // Otherwise it is built once and stored.
                notification = mNotificationList.get(headId);
                if (notification == null) {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
                    builder.setSmallIcon(AlvedexConst.getNotifyIcon());
                    builder.setTicker(ticker);
                    RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.mail_notification_sendmail);
                    remoteViews.setImageViewResource(R.id.imageView, AlvedexConst.getLogo());
                    Intent intent = getTosendIntent(mail);
                    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, NOTIF_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    remoteViews.setTextViewText(R.id.tv_title, title);
                    remoteViews.setTextViewText(R.id.tv_send_status, getStatusString(status));
                    remoteViews.setProgressBar(R.id.progressBar, max, progress, false);
                    builder.setContent(remoteViews);
                    builder.setContentIntent(pendingIntent);
                    // Marked ongoing so the user cannot dismiss it while sending;
                    // cancelNotification removes it.
                    builder.setOngoing(true);

                    notification = builder.build();
                    mNotificationList.put(headId, notification);
                } else {
                    // Changes to the cached contentView take effect only when the notification is
                    // posted again below.
                    notification.contentView.setTextViewText(R.id.tv_title, title);
                    notification.contentView.setProgressBar(R.id.progressBar, max, progress, false);
                    notification.contentView.setTextViewText(R.id.tv_send_status, getStatusString(status));
                }
                notifyMgr.notify(headId, notification);
            }
        }
    }

    /**
     * 显示成功通知
     *
     * @param headId
     * @param subject
     */
    public void showSuccessNotification(long headId, String subject) {
        log.d("showSuccess notiifcation:" + subject);
        Notification notification;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setTicker(mContext.getString(R.string.mail_send_success));
        builder.setContentTitle(subject);
        builder.setContentText(mContext.getString(R.string.mail_send_success));
        builder.setSmallIcon(AlvedexConst.getNotifyIcon());
        builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), AlvedexConst.getLogo()));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(sound);
        notification = builder.build();
        NotificationManager notifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.notify((int) headId, notification);
        // The success notification dismisses itself after a delay; it is also auto-cancelled when
        // tapped.
        delayCancelNotifyation((int) headId);
    }

    void delayCancelNotifyation(final int headId) {
        // Runs cancelNotification on the handler's thread after 5000 ms. If a progress
        // notification reuses this id before then, it is cancelled too.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelNotification(headId);
            }
        }, 5000);
    }

    private Intent getTosendIntent(AlvedexMail mail) {
        Intent intent = new Intent(mContext, AlvedexMailListActivity.class);
        // SINGLE_TOP reuses the list activity when it is already on top instead of stacking a new
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("username", "all_account");
        intent.putExtra("folder", mail.folderName);
        intent.putExtra("folder_type", FolderTypeEnum.TOSEND.intValue());
        return intent;
    }

    /**
     * 获取状态字符串
     *
     * @param status
     * @return
     */
    private String getStatusString(int status) {
        int resId = -1;
        // Maps the same status values that the listener writes (1 in progress, 2 or 3 on failure,
        // 4 on cancel) to display strings.
        switch (status) {
            case 1:
                resId = R.string.mail_status_sending;
                break;
            case 2:
                resId = R.string.mail_status_net_err;
                break;
            case 3:
                resId = R.string.mail_status_pwd_err;
                break;
            case 4:
                resId = R.string.mail_status_cancel;
                break;
            case 5:
                resId = R.string.mail_status_waiting;
                break;
        }
        // Unknown status values give an empty string instead of failing on a missing resource.
        return resId != -1 ? mContext.getString(resId) : "";
    }

    /**
     * 取消发送推送
     */
    public void cancelNotification(int headId) {
        log.d("cancelNotification:" + headId);
        // The cached entry is dropped first, so the next showNotification for this id builds a new
        // notification.
        mNotificationList.remove(headId);
        NotificationManager notifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyMgr.cancel(headId);
    }

}
