package com.alvedex.android.mail.observable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alvedex.android.ioa.observable.CountObservable;
import com.alvedex.android.libs.http.UserRecorder;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.data.IDataRequestHandle;
import com.alvedex.android.mail.data.IMailHelper;

/**
 * 邮件未读数量观察器: the unread count of the logged-in user's company mailbox.
 */
public class MailUnreadObservable extends CountObservable {

    private static Context mContext;
    private static MailUnreadObservable mInstance;
    private Logger logger = Logger.getLogger(MailUnreadObservable.class);
    private IDataRequestHandle requestHandle;
    private Handler handler = new Handler(Looper.getMainLooper());

    private MailUnreadObservable(Context context) {
        mContext = context;
    }

    public static MailUnreadObservable getInstance(Context context) {
        if (mInstance == null) {
            synchronized (MailUnreadObservable.class) {
                if (mInstance == null) {
                    mInstance = new MailUnreadObservable(context);
                }
            }
        }
        return mInstance;
    }

    @Override
    public void updateCount() {
        logger.d("updateMailUnreadCount");
        handler.post(new Runnable() {
            @Override
            public void run() {
                String userName = UserRecorder.getInstance().getUserName();
                if (TextUtils.isEmpty(userName)) {
                    return;
                }
                if (requestHandle != null) {
                    requestHandle.cancel();
                }
                requestHandle = DataManager.getInstance(mContext).getUnreadConnt(userName, new IMailHelper.ICallback<Integer>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailed(int errorCode, String errMsg) {
                        count = 0;
                    }

                    @Override
                    public void onSuccess(Integer data) {
                        if (data == null) {
                            logger.e("result == null");
                        } else {
                            notifyUpdate(data);
                            logger.d("MailUnreadCount:" + count);
                        }
                    }

                    @Override
                    public void onFinish() {
                        requestHandle = null;
                    }

                    @Override
                    public void onCancle() {
                    }
                });
            }
        });
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * Resets count to 0 without notifying observers.
     */
    public void clear() {
        if (requestHandle != null) {
            requestHandle.cancel();
            requestHandle = null;
        }
        count = 0;
    }
}
