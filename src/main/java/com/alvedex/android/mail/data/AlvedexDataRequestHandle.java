/*
 * Adapts an async HTTP RequestHandle to the IDataRequestHandle interface. A null handle makes
 * cancel do nothing and both status checks return false.
 */
package com.alvedex.android.mail.data;

import com.loopj.android.http.RequestHandle;

public class AlvedexDataRequestHandle implements IDataRequestHandle{

    RequestHandle mRequestHandle;

    public AlvedexDataRequestHandle(RequestHandle requestHandle) {
        mRequestHandle = requestHandle;
    }

    @Override
    public void cancel() {
        if(mRequestHandle != null)
            mRequestHandle.cancel(true);
    }

    @Override
    public boolean isCancelled() {
        return mRequestHandle != null ? mRequestHandle.isCancelled() : false;
    }

    @Override
    public boolean isFinished() {
        return mRequestHandle != null ? mRequestHandle.isFinished() : false;
    }
}
