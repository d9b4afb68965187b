/*
 * Tracks status, fans events out to listeners and limits how many transfers run at once, using a
 * running list and a waiting queue that subclasses supply through getTransferingList and
 * getWaitingQueue. start first marks the transfer READY. Then, under a class-wide lock, it either
 * adds the transfer to the running list and calls onStart, or queues it when the list has reached
 * the cap. Each notify method sets the status and calls every listener on a snapshot of the list.
 * Success, cancel and failure then call transferNext, which frees this transfer's slot and may
 * start the next waiting one.
 */
package com.alvedex.android.libs.file.filetransfer;

import android.support.annotation.CallSuper;

import com.alvedex.android.libs.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Description: 文件传输
 */
public abstract class BaseFileTransfer<E extends FileModel> implements IFileTransfer {

    protected static final int DEFAULT_MAX_TRANSFERING_FILE_COUNT = Integer.MAX_VALUE;
    private static final Logger logger = Logger.getLogger(BaseFileTransfer.class);
    /** 默认不能传输文件，这时初始化环境 */
    protected int mStatus = STATUS_NONE;
    // Lock used for modifying wait and selected sets.
    private static ReentrantLock mLock = new ReentrantLock();
    /**
     * Compared against the running list size in start; with the default every started transfer is
     * admitted at once. The cap is per instance, so transfers sharing one list can apply different
     * limits.
     */
    private int mMaxTransferingFileCount = Integer.MAX_VALUE;
    /**
     * Guarded by synchronizing on the list itself; notify methods iterate a copy, so a listener
     * may add or remove listeners during its own callback.
     */
    List<IFileTransferListener> mListenerList = new ArrayList<IFileTransferListener>();

    protected E mFile;



    /** 每隔80毫秒更新一次传输进度 */
    private static final long UPDATE_TIME_SPACING = 80L;
    /**
     * Zero means no progress update has been delivered yet, so the first notifyUpdate always goes
     * through.
     */
    private long lastUpdateTime = 0L;

    public BaseFileTransfer(E file) {
        this.mFile = file;
    }

    public E getFile() {
        return mFile;
    }

    public int getMaxTransferingFileCount() {
        return mMaxTransferingFileCount;
    }

    public void setMaxTransferingFileCount(int maxTransferingFileCount) {
        this.mMaxTransferingFileCount = maxTransferingFileCount;
    }

    /**
     * onReady runs first so the status is READY before admission; transferNext later only starts
     * queued transfers still in READY.
     */
    public void start() {
        this.onReady();
        // Set to true only when the transfer is admitted at once; false leads to the waiting log
        // below.
        boolean isLimited = false;
        //同步传输等待列表和传输中队列
        mLock.lock();
        try {
            // The size check and the insert share the lock with transferNext, so two concurrent
            // starts cannot both take the last free slot. Example: with a cap of 2 and two
            // running, a third start is offered to the waiting queue.
            if (getTransferingList().size() < mMaxTransferingFileCount) { //当传输中的任务数小于最大传输任务个数的时候，可以直接加入正在传输中队列
                getTransferingList().add(this);
                // onStart runs while the class-wide lock is held, so synchronous work in it delays
                // every other start and completion.
                this.onStart();
                isLimited = true;
                logger.i("upload:the file at %s", getFile().getLocalPath());
            } else {
                getWaitingQueue().offer(this);
            }
        } finally {
            mLock.unlock();
        }

        if (!isLimited) {
            logger.i("waiting:the file at %s", getFile().getLocalPath());
        }
    }


    @Override
    public void addListener(IFileTransferListener listener) {
        synchronized (mListenerList) {
            // A listener already present is not added again, so each gets one callback per event.
            if (!mListenerList.contains(listener)) {
                mListenerList.add(listener);
            }
        }
    }

    @Override
    public void removeListener(IFileTransferListener listener) {
        synchronized (mListenerList) {
            mListenerList.remove(listener);
        }
    }

    @Override
    public int getListenerCount() {
        synchronized (mListenerList) {
            return mListenerList == null ? 0 : mListenerList.size();
        }
    }

    @Override
    public boolean isTransferReady() {
        return mStatus == STATUS_READY;
    }

    @Override
    public boolean isTransfering() {
        return mStatus == STATUS_START;
    }

    @Override
    public boolean isTransferSuccess() {
        return mStatus == STATUS_SUCCESS;
    }

    @Override
    public boolean isTransferFailed() {
        return mStatus == STATUS_FAILED;
    }

    @Override
    public boolean isTransferCancel() {
        return mStatus == STATUS_CANCEL;
    }

    @Override
    public int getStatus() {
        return mStatus;
    }


    protected void notifyStart() {
        synchronized (mListenerList) {
            // Status is set under the listener lock before callbacks run, so a listener calling
            // getStatus from onStart sees START.
            mStatus = STATUS_START;
            List<IFileTransferListener> listenerList = new ArrayList<IFileTransferListener>();
            listenerList.addAll(mListenerList);
            for (IFileTransferListener listener : listenerList) {
                listener.onStart(mFile);
            }
        }
    }


    protected void notifyReady() {
        synchronized (mListenerList) {
            mStatus = STATUS_READY;
            List<IFileTransferListener> listenerList = new ArrayList<IFileTransferListener>();
            listenerList.addAll(mListenerList);
            for (IFileTransferListener listener : listenerList) {
                listener.onReady(mFile);
            }
        }
    }


    /**
     * Overrides must call super: a queued transfer left outside READY is logged and dropped by
     * transferNext instead of started.
     */
    @CallSuper
    protected void onReady() {
        notifyReady();
    }

    /**
     * Progress reports within 80 ms of the last delivered one are dropped, not re-sent. Example:
     * calls at 1000, 1050 and 1085 ms deliver only 1000 and 1085, because 1050 − 1000 = 50 is
     * below 80.
     */
    protected void notifyUpdate(long byteWitten, long totalSize) {
        long currentTime = System.currentTimeMillis();
        // 间隔太短则不通知
        if (!(this.lastUpdateTime == 0L || currentTime - this.lastUpdateTime >= 80L)) {
            return;
        }
        synchronized (mListenerList) {
            currentTime = System.currentTimeMillis();
            // 再次校验
            if (!(this.lastUpdateTime == 0L || currentTime - this.lastUpdateTime >= 80L)) {
                return;
            }
            // Stamped before the callbacks run, so a slow listener does not widen the interval.
            this.lastUpdateTime = currentTime;

            List<IFileTransferListener> listenerList = new ArrayList<IFileTransferListener>();
            listenerList.addAll(mListenerList);
            for (IFileTransferListener listener : listenerList) {
                listener.onUpdate(mFile, byteWitten, totalSize);
            }
        }
    }


    protected void notifySuccess() {
        synchronized (mListenerList) {
            mStatus = STATUS_SUCCESS;
            List<IFileTransferListener> listenerList = new ArrayList<IFileTransferListener>();
            listenerList.addAll(mListenerList);
            for (IFileTransferListener listener : listenerList) {
                listener.onSuccess(mFile);
            }
        }
        // Listeners see SUCCESS before this transfer leaves the running list and the next waiting
        // one is started.
        transferNext();
    }


    protected void notifyCancel() {
        synchronized (mListenerList) {
            mStatus = STATUS_CANCEL;
            List<IFileTransferListener> listenerList = new ArrayList<IFileTransferListener>();
            listenerList.addAll(mListenerList);
            for (IFileTransferListener listener : listenerList) {
                listener.onCancelled(mFile);
            }
        }
        transferNext();
    }

    protected void notifyFailed(int errCode, String errMsg) {
        synchronized (mListenerList) {
            mStatus = STATUS_FAILED;
            List<IFileTransferListener> listenerList = new ArrayList<IFileTransferListener>();
            listenerList.addAll(mListenerList);
            for (IFileTransferListener listener : listenerList) {
                listener.onFailure(mFile, errCode, errMsg);
            }
        }
        transferNext();
    }


    /**
     * Removes this transfer from the running list and starts at most one waiting transfer; a
     * transfer that was still waiting is only taken out of the waiting queue. A polled transfer
     * that is not in READY status is logged and dropped, not started or re-queued, so its slot
     * stays free until another transfer ends.
     */
    private void transferNext() {
        mLock.lock();
        try {
            boolean removed = getTransferingList().remove(this);
            if (!removed) {
                getWaitingQueue().remove(this);
            }
            // Only a transfer that freed a running slot pulls from the queue, so a transfer
            // cancelled while waiting starts nothing.
            BaseFileTransfer transfer = removed ? (BaseFileTransfer) getWaitingQueue().poll() : null;
            if (transfer != null) {
                if (transfer.isTransferReady()) {
                    getTransferingList().add(transfer);
                    logger.i("transfer = " + transfer);
                    // Runs under the class-wide lock, as in start.
                    transfer.onStart();
                    logger.i("upload:the file at %s", transfer.getFile().getLocalPath());
                } else {
                    logger.e(transfer.getFile().getLocalPath() + " is not ready status:" + transfer.getStatus());
                }
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Only a transfer still in READY status is cancelled here, and overrides must call super. A
     * cancelled transfer is taken out of the waiting queue by transferNext.
     */
    @CallSuper
    public void stop() {
        if (mStatus == STATUS_READY) {
            notifyCancel();
        }
    }
}
