/*
 * Download-side transfer manager. There is one shared instance, built from the first Context
 * passed in, and it asks each file's own factory for a downloader whenever the base manager needs
 * a new transfer.
 */
package com.alvedex.android.libs.file.filetransfer;

import android.content.Context;

public class AlvedexFileDownloadManager extends BaseFileTransferManager {

    Context mContext;
    private static AlvedexFileDownloadManager sInstance;

    private AlvedexFileDownloadManager(Context context) {
        this.mContext = context;

    }

    public static AlvedexFileDownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AlvedexFileDownloadManager(context);
        }
        return sInstance;
    }

    @Override
    protected IFileTransfer createTransfer(FileModel file) {
            return file.getFileModelFactory().newDownloader(mContext, file);
    }
}
