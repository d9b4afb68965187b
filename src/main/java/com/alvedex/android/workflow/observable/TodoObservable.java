/*
 * Keeps the to-do count for the workflow module. updateCount asks OARetryModel for the count on
 * the handler's thread and, on success, stores it in the inherited count and passes it to
 * notifyUpdate. Each update and each clear cancels the previous request handle, so only one
 * request is in flight at a time. The singleton keeps the Context from the first getInstance call.
 */
package com.alvedex.android.workflow.observable;

import android.content.Context;
import android.os.Handler;

import com.alvedex.android.ioa.observable.CountObservable;
import com.alvedex.android.libs.http.callback.CallbackBaseImpl;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.workflow.bean.ToDoCaseCount;
import com.alvedex.android.workflow.http.model.OARetryModel;

/**
 * 待办数量观察器.<br/>
 */

public class TodoObservable extends CountObservable {

    /**
     * Set once by the constructor; the context passed to later getInstance calls is ignored.
     */
    private static Context mContext;
    private static TodoObservable mInstance;
    private Logger logger = Logger.getLogger(TodoObservable.class);
    private IDataRequestHandle requestHandle;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * singleton; the constructor replaces it with another Handler built the same way.
     */
    Handler handler = new Handler();

    private TodoObservable(Context context) {
        mContext = context;
        handler = new Handler();
    }

    public static TodoObservable getInstance(Context context) {
        if (mInstance == null) {
            synchronized (TodoObservable.class) {
                if (mInstance == null) {
                    mInstance = new TodoObservable(context);
                }
            }
        }
        return mInstance;
    }

    @Override
    public void updateCount() {
        logger.d("updateTodoCount");
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Cancelling the earlier request keeps a slow older response from overwriting a
                // newer count.
                if (requestHandle != null) {
                    requestHandle.cancel();
                }
                requestHandle = OARetryModel.getInstance(mContext)
                        .countMessage(new CallbackBaseImpl<ToDoCaseCount>() {
                            @Override
                            public void onSuccess(ToDoCaseCount result) {
                                // A null result leaves count and the observers untouched.
                                if (result == null) {
                                    logger.e("result == null");
                                } else {
                                    count = result.getToDoCaseCount();
                                    notifyUpdate(result.getToDoCaseCount());
                                    logger.d("TodoCount:" + count);
                                }
                            }


                            @Override
                            public void onFailed(int errCode, String errMsg) {
                                // On failure the count drops to 0 without notifying observers, so
                                // getCount reports 0 until the next success.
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
     * Runs on the caller's thread, unlike updateCount, and does not notify observers.
     */
    public void clear() {
        if (requestHandle != null) {
            requestHandle.cancel();
        }
        count = 0;
    }
}
