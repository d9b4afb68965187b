/*
 * Adapts an RxJava Subscription to IDataRequestHandle: cancel unsubscribes and sets a local flag,
 * and finished means the subscription is unsubscribed, which is also true after cancel.
 */
package com.alvedex.android.mail.data;

import rx.Subscription;

public class RxDataRequestHandle implements IDataRequestHandle{
    Subscription mSubscription;
    boolean isCancelled = false;
    public RxDataRequestHandle(Subscription subscription) {
        mSubscription = subscription;
    }

    @Override
    public void cancel() {
        isCancelled = true;
        mSubscription.unsubscribe();
    }

    @Override
    public boolean isCancelled() {
        return isCancelled;
    }

    @Override
    public boolean isFinished() {
        return mSubscription.isUnsubscribed();
    }
}
