package com.brivazo.tt.imservice.callback;

/**
 * Waits for the answer to one request sent through IMSocketManager. onSuccess gets a
 * com.google.protobuf.CodedInputStream over the response body.
 */
public abstract class Packetlistener {
    public static final long DEFAULT_TIMEOUT = 10 * 1000;

    protected long timeOut;
    protected long createTime;

    public Packetlistener() {
        this(DEFAULT_TIMEOUT);
    }

    public Packetlistener(long timeOut) {
        this.timeOut = timeOut;
        this.createTime = System.currentTimeMillis();
    }

    public long getTimeOut() {
        return timeOut;
    }

    public long getCreateTime() {
        return createTime;
    }

    /** Restarts the timeout clock when the request is (re)sent. */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public abstract void onSuccess(Object response);

    public abstract void onFaild();

    public abstract void onTimeout();
}
