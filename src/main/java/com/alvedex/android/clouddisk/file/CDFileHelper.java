/*
 * Reads the uploader's static transferring list and waiting queue to report on pending uploads. It
 * can list the CDFiles, optionally limited to one folder, find the transfer for a file, count
 * them, or test whether a file is among them. Running items are always scanned before waiting
 * ones, and a file is matched by its unique ID. It is a lazily created singleton that keeps the
 * first Context it is given and the upload manager for that context.
 */
package com.alvedex.android.clouddisk.file;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alvedex.android.libs.file.filetransfer.AlvedexFileUploadManager;
import com.alvedex.android.libs.file.filetransfer.IFileTransfer;

import java.util.ArrayList;
import java.util.List;

public class CDFileHelper {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile CDFileHelper INSTANCE = null;
    private Context mContext;
    private AlvedexFileUploadManager mAlvedexFileUploadManager;

    private CDFileHelper(Context context) {
        mContext = context;
        mAlvedexFileUploadManager = AlvedexFileUploadManager.getInstance(mContext);
    }

    /**
     * Only the first caller's Context is kept; later calls ignore their argument.
     */
    public static CDFileHelper getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (CDFileHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CDFileHelper(context);
                }
            }
        }
        return INSTANCE;
    }

    public List<CDFile> getUploadFileList() {
        return getUploadFileList(null);
    }

    public List<CDFile> getUploadFileList(String folderId) {
        List<CDFile> cdFiles = new ArrayList<>();
        // A null or empty folderId means all uploads, with no filter.
        if (TextUtils.isEmpty(folderId)) {
            // Iterating a synchronizedList requires holding its lock. The LinkedBlockingQueue
            // iterator is weakly consistent and needs no lock.
            synchronized (CDFileUploader.TRANSFERING_LIST) {
                for (IFileTransfer transfer : CDFileUploader.TRANSFERING_LIST) {
                    cdFiles.add((CDFile) transfer.getFile());
                }
            }
            for (IFileTransfer transfer : CDFileUploader.WAITING_QUEUE) {
                cdFiles.add((CDFile) transfer.getFile());
            }
        } else {
            CDFile cdFile;
            synchronized (CDFileUploader.TRANSFERING_LIST) {
                for (IFileTransfer transfer : CDFileUploader.TRANSFERING_LIST) {
                    cdFile = (CDFile) transfer.getFile();
                    // folderId is non-empty here, so a CDFile with a null folder ID never matches.
                    if (folderId.equals(cdFile.getFolderId())) {
                        cdFiles.add(cdFile);
                    }
                }
            }
            for (IFileTransfer transfer : CDFileUploader.WAITING_QUEUE) {
                cdFile = (CDFile) transfer.getFile();
                if (folderId.equals(cdFile.getFolderId())) {
                    cdFiles.add(cdFile);
                }
            }
        }
        return cdFiles;
    }

    /**
     * Returns the first transfer whose file has the same unique ID, searching running uploads
     * before waiting ones, or null if none matches.
     */
    @Nullable
    public IFileTransfer getUploadFileTransfer(CDFile cdFile) {
        synchronized (CDFileUploader.TRANSFERING_LIST) {
            for (IFileTransfer transfer : CDFileUploader.TRANSFERING_LIST) {
                if (transfer.getFile().getUniqueID().equals(cdFile.getUniqueID())) {
                    return transfer;
                }
            }
        }
        for (IFileTransfer transfer : CDFileUploader.WAITING_QUEUE) {
            if (transfer.getFile().getUniqueID().equals(cdFile.getUniqueID())) {
                return transfer;
            }
        }
        return null;
    }

    public int getUploadFileCount() {
        // For example, 2 running uploads and 3 waiting give 5.
        return CDFileUploader.TRANSFERING_LIST.size() + CDFileUploader.WAITING_QUEUE.size();
    }

    public boolean isUploadContains(CDFile childModel) {
        boolean isContains = false;
        String uniqueID = childModel.getUniqueID();
        // A null or empty ID matches nothing, so the file is reported as not queued.
        if (TextUtils.isEmpty(uniqueID)) {
            return isContains;
        }

        CDFile cdFileTmp;
        for (IFileTransfer transfer : CDFileUploader.TRANSFERING_LIST) {
            cdFileTmp = (CDFile) transfer.getFile();
            if (uniqueID.equals(cdFileTmp.getUniqueID())) {
                isContains = true;
                break;
            }
        }

        if (!isContains) {
            for (IFileTransfer transfer : CDFileUploader.WAITING_QUEUE) {
                cdFileTmp = (CDFile) transfer.getFile();
                if (uniqueID.equals(cdFileTmp.getUniqueID())) {
                    isContains = true;
                    break;
                }
            }
        }

        return isContains;
    }
}
