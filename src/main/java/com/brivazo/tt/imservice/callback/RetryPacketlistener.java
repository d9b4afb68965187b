/*
 * Wraps a packet listener so that a failed or timed-out request is sent again through RetryAction
 * before the wrapped listener hears of it. Failures and timeouts share one counter, and success is
 * passed straight through.
 */
package com.brivazo.tt.imservice.callback;

/**
 * 失败或超时时最多重试 RETRY_MAX 次，之后再通知真正的监听器。
 */
public class RetryPacketlistener extends Packetlistener {
    static final int RETRY_MAX = 3;
    Packetlistener realPacketListener;
    RetryAction mRetryAction;
    /**
     * Counts the retries made so far. With RETRY_MAX at 3, the first three failures or timeouts
     * trigger a resend, and the fourth reaches the real listener.
     */
    int time = 0;

    public RetryPacketlistener(Packetlistener packetlistener, RetryAction action) {
        realPacketListener = packetlistener;
        mRetryAction = action;
        if (realPacketListener != null ) {
            timeOut = realPacketListener.getTimeOut();
        }
        createTime = System.currentTimeMillis();
    }

    public interface RetryAction {
        void doRetry(Packetlistener packetlistener);
    }

    @Override
    public void onSuccess(Object o) {
        if (realPacketListener != null) {
            realPacketListener.onSuccess(o);
        }
    }

    @Override
    public void onFaild() {
        if (time < RETRY_MAX){
            retry();
        } else {
            if (realPacketListener != null) {
                realPacketListener.onFaild();
            }
        }
    }

    private void retry() {
            // Refreshes createTime so that it marks the start of the new attempt rather than the
            // first one.
            createTime = System.currentTimeMillis();
            time += 1;
            if (mRetryAction != null){
                mRetryAction.doRetry(this);
            }
    }

    @Override
    public void onTimeout() {
        if (time < RETRY_MAX){
            retry();
        } else {
            if (realPacketListener != null) {
                realPacketListener.onTimeout();
            }
        }

    }
}
