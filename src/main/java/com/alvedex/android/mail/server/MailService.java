/*
 * An Android service with two jobs. When started with ACTION_RECEIVE_MAIL it refreshes one
 * folder's mail list, and when bound it lets clients send mail. A start intent supplies a user
 * name and a nav id. The service looks up the matching folder in the user database and asks
 * DataManager to update it. On success it posts a MailListUpdateEvent with the user name and the
 * folder's navName on the default EventBus. The binder passes sendMail straight to the
 * SendMailManager obtained in onCreate.
 */
package com.alvedex.android.mail.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.common.MailApplication;
import com.alvedex.android.mail.data.AlvedexFolder;
import com.alvedex.android.mail.data.AlvedexMail;
import com.alvedex.android.mail.data.AlvedexMailDetail;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.data.MailHelperCallback;
import com.alvedex.android.mail.event.MailListUpdateEvent;
import com.alvedex.android.mail.server.sendmailservice.MailSender;
import com.alvedex.android.mail.server.sendmailservice.SendMailManager;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MailService extends Service {

    Logger log = Logger.getLogger(MailService.class);

    DataManager mDataManager;
	SendMailManager mSendMailManaer;

	private Context mContext;
    MailServiceBinder mMailServiceBinder = new MailServiceBinder();

    /**
     * Set to true by the update callback's onStart and back to false by its onFinish.
     */
    boolean isUpdating = false;

	@Override
	public void onCreate() {
        super.onCreate();
        // Android runs onCreate before onStartCommand and onBind, so both managers are ready
        // before any request arrives.
        mContext = this;
        mDataManager = DataManager.getInstance(this);
		mSendMailManaer = SendMailManager.getInstance(mContext);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent carries no action or extras, so there is nothing to update.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId) ;
        }

		if(ACTION_RECEIVE_MAIL.equals(intent.getAction())) {

            // The intent must carry extras; getExtras() is used here without a null check.
            Bundle bundle = intent.getExtras();
            String mUserName = bundle.getString(KEY_USER_NAME);
            String navId = bundle.getString(KEY_NAV_ID);
            String uuid = bundle.getString(KEY_UUID);
            String senderAddress = bundle.getString(KEY_SENDER);
            bundle.getString(KEY_TABLE_NAME);

            log.d("sender:" + senderAddress);
            log.d("folder:" + navId);
            log.d("mUserName:" + mUserName);
            log.d("uuid:" + uuid);

            // Only the user name and nav id drive the update; the sender and uuid are only logged.
            updateMailList(mUserName, navId);
        }
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	public IBinder onBind(Intent intent) {

		return mMailServiceBinder;
	}

	/**
	 * Returned from onBind, so bound clients send mail through this service's SendMailManager.
	 */
	public class MailServiceBinder extends Binder {

		public MailSender sendMail(AlvedexMailDetail mail) {

			return mSendMailManaer.sendMail(mail);
		}
	}

    /**
     * Nothing happens unless the user database has a folder for this user and nav id. Listeners
     * only hear about a successful update, through the posted event; failure and cancel do nothing
     * beyond the base callback.
     */
    void updateMailList(final String userName , final String navId) {
        AlvedexFolder folder = MailApplication.userDB.getFolderByNavId(userName, navId);

        if (folder == null) {
            log.d("Not Found folder: " + navId);
            return ;
        }

        mDataManager.updateMailList(userName, folder, new MailHelperCallback<List<AlvedexMail>> () {
            @Override
            public void onStart() {
                super.onStart();
                isUpdating = true;
            }

            @Override
            public void onFailed(int errCode,String errorMsg ){
                super.onFailed(errCode,errorMsg);

            }

            @Override
            public void onSuccess(List<AlvedexMail> object) {
                super.onSuccess(object);

                // The event carries the folder's navName rather than the navId that came in the
                // intent.
                EventBus.getDefault().post(new MailListUpdateEvent(userName, folder.navName));
            }

            @Override
            public void onCancle() {
                super.onCancle();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isUpdating = false;
            }
        });
    }

    /**
     * The action and extra keys that a starter has to use. The string values themselves form the
     * contract with the sender.
     */
    public final static String ACTION_RECEIVE_MAIL = "receive_mail";

    public final static  String KEY_SENDER = "sender_addr";
    public final static  String KEY_NAV_ID = "fodler_name";
    public final static  String KEY_TIME = "send_time";
    public final static  String KEY_UUID = "uuid";
    public final static  String KEY_TABLE_NAME = "table_name";
    public final static  String KEY_USER_NAME = "user_name";

}
