/*
 * Keeps the unread-bulletin count for CountObservable observers. updateCount posts a Runnable that
 * cancels any held request, then asks BRetryModel.countUnread and passes a non-null reply to
 * notifyUpdate. clear cancels and zeroes the count without notifying. Only the latest count
 * request is kept in requestHandle.
 */
package com.alvedex.android.bulletin.observable;

import android.content.Context;
import android.os.Handler;

import com.alvedex.android.bulletin.http.model.BRetryModel;
import com.alvedex.android.ioa.observable.CountObservable;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.util.Logger;

/**
 * 未读公告数量观察器.<br/>
 */
public class BulletinUnreadObservable extends CountObservable {

    /**
     * Static and set by the constructor, so it holds the Context from the first getInstance call.
     * updateCount uses it to reach BRetryModel.
     */
    private static Context mContext;
    private static BulletinUnreadObservable mInstance;
    private Logger logger = Logger.getLogger(BulletinUnreadObservable.class);
    private IDataRequestHandle requestHandle;
    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance, so every
     * updateCount request starts on that thread.
     */
    private Handler handler;

    private BulletinUnreadObservable(Context context) {
        mContext = context;
        handler = new Handler();
    }

    public static BulletinUnreadObservable getInstance(Context context) {
        if (mInstance == null) {
            synchronized (BulletinUnreadObservable.class) {
                if (mInstance == null) {
                    mInstance = new BulletinUnreadObservable(context);
                }
            }
        }
        return mInstance;
    }

    @Override
    public void updateCount() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // At most one count request is held: the previous one is cancelled before the new
                // handle replaces it.
                if (requestHandle != null) {
                    requestHandle.cancel();
                }
                requestHandle = BRetryModel.getInstance(mContext).countUnread(new CallbackBaseImpl<Integer>() {
                    @Override
                    public void onSuccess(Integer result) {
                        if (result == null) {
                            logger.e("result == null");
                        } else {
                            // The log line reads the inherited count field after notifyUpdate has
                            // received the result.
                            notifyUpdate(result);
                            logger.d("BulletinUnreadCount:" + count);
                        }
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        // A failed request sets count to 0 without calling notifyUpdate, so
                        // getCount returns 0 afterwards.
                        count = 0;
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
        // Cancels the request held from the last updateCount, then zeroes count. A Runnable
        // already posted but not yet run is not removed.
        if (requestHandle != null) {
            requestHandle.cancel();
        }
        count = 0;
    }
}
