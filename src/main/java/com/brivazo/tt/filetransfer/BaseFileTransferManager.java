/*
 * Keeps one shared transfer per file unique ID and drops it once only the manager's own listener
 * remains. registerListener finds or creates the transfer, attaching mGlobalListener to a new one,
 * and adds the caller's listener. When a transfer ends, or when a caller unregisters,
 * removeGlobalListener evicts the entry. It does so only if one listener is left and the transfer
 * is not downloading.
 */
package com.brivazo.tt.filetransfer;

import android.util.Log;

import java.util.HashMap;

public abstract class BaseFileTransferManager {

    // 文件集合
    HashMap<String, IFileTransfer> mFileTransfer = new HashMap<>();
    IFileTransferListener mGlobalListener;

    final String TAG = "AllFileDownloadManager";

    public BaseFileTransferManager() {
        // Only the terminal callbacks act; ready, start and update are ignored.
        mGlobalListener = new IFileTransferListener() {
            @Override
            public void onReady(FileModel file) {

            }

            @Override
            public void onStart(FileModel file) {

            }

            @Override
            public void onUpdate(FileModel file, long size, long totalSize) {

            }

            @Override
            public void onFailure(FileModel file) {
                removeGlobalListener(file);
            }

            @Override
            public void onSuccess(FileModel file) {
                removeGlobalListener(file);
            }

            @Override
            public void onCancelled(FileModel file) {
                removeGlobalListener(file);
            }
        };
    }

    private void removeGlobalListener(FileModel file) {
        IFileTransfer transfer;
        synchronized (mFileTransfer) {
            transfer = mFileTransfer.get(file.getUniqueID());
        }
        if (transfer != null) {
            // Example: a transfer with the global listener plus one screen's listener succeeds.
            // The count is 2, so it stays mapped until that screen unregisters and the count falls
            // to 1.
            if (transfer.getListenerCount() == 1 && !transfer.isDownloading()) {
                transfer.removeListener(mGlobalListener);
                synchronized (mFileTransfer) {
                    // Re-checked by identity because the map lock was released after the lookup; a
                    // newer transfer registered under the same ID in between must stay.
                    if (mFileTransfer.get(file.getUniqueID()) == transfer) {
                        mFileTransfer.remove(file.getUniqueID());
                    }
                }
            }
        }
    }

    /**
     * Locks the map, the same lock removeGlobalListener takes from transfer callbacks, only while
     * the map is read or changed; a transfer's listener lock is never taken inside it, since its
     * callbacks hold that lock when they reach removeGlobalListener.
     */
    public synchronized IFileTransfer registerListener(FileModel file, IFileTransferListener listener) {
        Log.d(TAG, "register:" + file.getFileName() + " ID:" + file.getUniqueID());
        IFileTransfer uploader;
        synchronized (mFileTransfer) {
            uploader = getFileTransfer(file);
        }
        uploader.addListener(listener);
        return uploader;
    }

    public synchronized void unRegisterListener(FileModel file, IFileTransferListener listener) {
        Log.d(TAG, "unRegisterListener:" + file.getFileName() + " ID:" + file.getUniqueID());
        IFileTransfer transfer;
        synchronized (mFileTransfer) {
            transfer = mFileTransfer.get(file.getUniqueID());
        }

        if (transfer != null) {
            transfer.removeListener(listener);
            removeGlobalListener(file);
        }
    }

    private IFileTransfer getFileTransfer(FileModel file) {
        Log.d(TAG, "getFileTransfer:" + file.getFileName() + " ID:" + file.getUniqueID());
        IFileTransfer transfer = mFileTransfer.get(file.getUniqueID());
        if (transfer == null) {
            transfer = createTransfer(file);
            // Creation and insertion run under the caller's map lock, so two registrations for one
            // ID share a single transfer.
            mFileTransfer.put(file.getUniqueID(), transfer);
            transfer.addListener(mGlobalListener);
        }
        return transfer;
    }

    protected abstract IFileTransfer createTransfer(FileModel file);
}
