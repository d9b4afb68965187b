/*
 * Adapts a loopj RequestHandle to the IDataRequestHandle interface, forwarding cancel and both
 * status queries to the wrapped handle.
 */
package com.alvedex.android.libs.http;

import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.loopj.android.http.RequestHandle;

public class AlvedexDataRequestHandle implements IDataRequestHandle {
    RequestHandle mRequestHandle;

    public AlvedexDataRequestHandle(RequestHandle requestHandle) {
        mRequestHandle = requestHandle;
    }

    @Override
    public void cancel() {
        // Passing true lets the library interrupt the request while it is running, not only drop
        // it while queued.
        mRequestHandle.cancel(true);
    }

    @Override
    public boolean isCancelled() {
        return mRequestHandle.isCancelled();
    }

    @Override
    public boolean isFinished() {
        return mRequestHandle.isFinished();
    }
}
