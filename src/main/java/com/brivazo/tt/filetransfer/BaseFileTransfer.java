/*
 * Shared listener and status bookkeeping for one file transfer. Concrete classes call the notify
 * methods as a transfer progresses. Every notify method except notifyUpdate first sets mStatus,
 * then calls one callback with mFile on each registered listener. The listener list is also the
 * lock for both registration and notification, so every callback runs while that lock is held.
 */
package com.brivazo.tt.filetransfer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseFileTransfer implements IFileTransfer {

    /**
     * Holds each listener at most once; addListener skips one already present, compared with
     * equals.
     */
    List<IFileTransferListener> mListenerList = new ArrayList<>();
    // 下载的文件信息
    protected FileModel mFile;
    /**
     * Starts at STATUS_NONE, which isDownloading reports as not downloading.
     */
    protected int mStatus = STATUS_NONE;

    public BaseFileTransfer(FileModel file) {
        this.mFile = file;
    }

    @Override
    public void addListener(IFileTransferListener listener) {
        synchronized (mListenerList) {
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
    public boolean isDownloading() {
        // READY counts as busy, so a transfer that has signalled onReady but not yet onStart is
        // not yet treated as finished, for example by the manager's cleanup check.
        return mStatus == STATUS_DOWNLOADING || mStatus == STATUS_READY;
    }

    @Override
    public int getStatus() {
        return mStatus;
    }

    protected void notifyReady() {
        synchronized (mListenerList) {
            mStatus = STATUS_READY;
            // Callbacks iterate over a copy because a listener may remove itself while being
            // notified, as the manager's global listener does. The lock is reentrant on the same
            // thread, so without the copy that removal would change the list mid-iteration.
            List<IFileTransferListener> listenerList = new ArrayList<>();
            listenerList.addAll(mListenerList);
            Iterator<IFileTransferListener> iter = listenerList.iterator();
            while (iter.hasNext()) {
                IFileTransferListener listener = iter.next();
                listener.onReady(mFile);
            }
        }
    }

    protected void notifyStart() {
        synchronized (mListenerList) {
            mStatus = STATUS_DOWNLOADING;
            List<IFileTransferListener> listenerList = new ArrayList<>();
            listenerList.addAll(mListenerList);
            Iterator<IFileTransferListener> iter = listenerList.iterator();
            while (iter.hasNext()) {
                IFileTransferListener listener = iter.next();
                listener.onStart(mFile);
            }
        }
    }

    /**
     * Leaves mStatus unchanged; byteWitten and totalSize pass straight through to onUpdate.
     */
    protected void notifyUpdate(long byteWitten, long totalSize) {
        synchronized (mListenerList) {
            List<IFileTransferListener> listenerList = new ArrayList<>();
            listenerList.addAll(mListenerList);
            Iterator<IFileTransferListener> iter = listenerList.iterator();
            while (iter.hasNext()) {
                IFileTransferListener listener = iter.next();
                listener.onUpdate(mFile, byteWitten, totalSize);
            }
        }
    }

    protected void notifySuccess() {
        synchronized (mListenerList) {
            // Set before the callbacks so a listener reading getStatus or isDownloading sees the
            // final state. For example, the manager's global listener finds isDownloading false
            // here and can drop the finished transfer.
            mStatus = STATUS_SUCCESS;
            List<IFileTransferListener> listenerList = new ArrayList<>();
            listenerList.addAll(mListenerList);
            Iterator<IFileTransferListener> iter = listenerList.iterator();
            while (iter.hasNext()) {
                IFileTransferListener listener = iter.next();
                listener.onSuccess(mFile);
            }
        }
    }

    protected void notifyCancel() {
        synchronized (mListenerList) {
            mStatus = STATUS_CANCELLED;
            List<IFileTransferListener> listenerList = new ArrayList<>();
            listenerList.addAll(mListenerList);
            Iterator<IFileTransferListener> iter = listenerList.iterator();
            while (iter.hasNext()) {
                IFileTransferListener listener = iter.next();
                listener.onCancelled(mFile);
            }
        }
    }

    protected void notifyFailed() {
        synchronized (mListenerList) {
            mStatus = STATUS_FAILED;
            List<IFileTransferListener> listenerList = new ArrayList<>();
            listenerList.addAll(mListenerList);
            Iterator<IFileTransferListener> iter = listenerList.iterator();
            while (iter.hasNext()) {
                IFileTransferListener listener = iter.next();
                listener.onFailure(mFile);
            }
        }
    }
}
