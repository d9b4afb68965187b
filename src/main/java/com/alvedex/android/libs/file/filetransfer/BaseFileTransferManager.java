/*
 * Keeps one transfer per file unique ID, so repeated registrations for the same file share one
 * transfer and its listeners. registerListener creates the transfer through the subclass's
 * createTransfer on first use and attaches an internal global listener. After success, failure,
 * cancel or an unregister, the entry is dropped once the transfer is neither running nor READY and
 * the global listener is its only listener left.
 */
package com.alvedex.android.libs.file.filetransfer;

import com.alvedex.android.libs.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseFileTransferManager {

    /**
     * Keyed by getUniqueID at the time of each call, so a file whose ID has changed is looked up
     * under the new ID.
     */
    HashMap<String, IFileTransfer> mFileTransfers = new HashMap<String, IFileTransfer>();
    private static final Logger logger = Logger.getLogger(BaseFileTransferManager.class);
    /**
     * Added to every transfer created here. Its end callbacks clean up map entries, and it counts
     * as one listener in the check in removeGlobalListener.
     */
    IFileTransferListener mGlobalListener = new IFileTransferListener() {
        @Override
        public void onReady(FileModel file) {
        }

        @Override
        public void onStart(FileModel file) {
            logger.d("mGlobalListener onStart");
        }

        @Override
        public void onUpdate(FileModel file, long byteWitten, long totalSize) {
        }

        @Override
        public void onFailure(FileModel file, int errCode, String errMsg) {
            logger.d("mGlobalListener onFailure");
            removeGlobalListener(file);
        }

        @Override
        public void onSuccess(FileModel file) {
            logger.d("mGlobalListener onSuccess");
            removeGlobalListener(file);
        }

        @Override
        public void onCancelled(FileModel file) {
            logger.d("mGlobalListener onCancelled");
            removeGlobalListener(file);
        }
    };


    private void removeGlobalListener(FileModel file) {
        logger.i("removeGlobalListener:file-->%s ", file.getUniqueID());
        IFileTransfer transfer;
        synchronized (mFileTransfers) {
            transfer = mFileTransfers.get(file.getUniqueID());
        }
        if (transfer != null) {
            logger.d("transfer.getListenerCount() = " + transfer.getListenerCount());
            // A count of exactly 1 means only the global listener remains. Example: after success
            // with one caller listener still attached, the count is 2, so the entry stays until
            // that listener unregisters.
            if (!transfer.isTransfering() && !transfer.isTransferReady() && transfer.getListenerCount() == 1) {
                synchronized (mFileTransfers) {
                    // Removes the entry only if the map still holds this same transfer object.
                    if (mFileTransfers.get(file.getUniqueID()) == transfer) {
                        mFileTransfers.remove(file.getUniqueID());
                    }
                }
                transfer.removeListener(mGlobalListener);
                logger.e("remove transfer:file-->%s ", file.getUniqueID());
            }
        }
    }

    /**
     * Returns the transfer without starting it; a null listener still creates the transfer if
     * needed.
     */
    public synchronized IFileTransfer registerListener(FileModel file, IFileTransferListener listener) {
        logger.i("registerListener:file-->%s ", file.getUniqueID());
        IFileTransfer uploader;
        synchronized (mFileTransfers) {
            uploader = getFileTransfer(file);
        }
        if (listener != null) {
            uploader.addListener(listener);
        }
        return uploader;
    }

    public synchronized void unRegisterListener(FileModel file, IFileTransferListener listener) {
        logger.i("unRegisterListener:file-->%s", file.getUniqueID());
        IFileTransfer transfer = mFileTransfers.get(file.getUniqueID());
        if (transfer != null) {
            transfer.removeListener(listener);
            // Drops the entry too when the removed listener was the last caller listener and the
            // transfer is no longer READY or running.
            removeGlobalListener(file);
        }
    }

    /**
     * Callers hold the mFileTransfers lock, as registerListener does, so lookup and insert stay
     * atomic.
     */
    private IFileTransfer getFileTransfer(FileModel file) {
        IFileTransfer transfer = mFileTransfers.get(file.getUniqueID());
        if (transfer == null) {
            logger.d("-----> createTransfer file : " + file.getFileName() + " -- " + file.getUniqueID());
            transfer = createTransfer(file);
            mFileTransfers.put(file.getUniqueID(), transfer);
            transfer.addListener(mGlobalListener);
        }
        return transfer;
    }

    protected abstract IFileTransfer createTransfer(FileModel file);

    public void stopAll() {
        // 停止时可能会从mFileTransfers中移除，所以遍历副本
        for (IFileTransfer iFileTransfer : new ArrayList<IFileTransfer>(mFileTransfers.values())) {
            // With the base stop, only transfers still in READY are cancelled.
            iFileTransfer.stop();
        }
    }
}
