/*
 * Handle to a running request for checking its state or cancelling it.
 */
package com.alvedex.android.libs.http.interfaces;

public interface IDataRequestHandle {

    boolean isCancelled();

    void cancel();

    boolean isFinished();
}
