/*
 * Upload-side counterpart of the download manager: one shared instance built from the first
 * Context given, which creates transfers by asking each file's factory for an uploader.
 */
package com.alvedex.android.libs.file.filetransfer;

import android.content.Context;

import com.alvedex.android.libs.util.Logger;

public class AlvedexFileUploadManager extends BaseFileTransferManager {

    private Logger logger = Logger.getLogger(AlvedexFileUploadManager.class);
    Context mContext;
    private static AlvedexFileUploadManager sInstance;

    private AlvedexFileUploadManager(Context context) {
        this.mContext = context;
        logger.d("-- create a new AlvedexFileUploadManager");
    }

    /**
     * Later calls return the existing instance and ignore their Context argument.
     */
    public static AlvedexFileUploadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AlvedexFileUploadManager(context);
        }
        return sInstance;
    }

    @Override
    protected IFileTransfer createTransfer(FileModel file) {
        return file.getFileModelFactory().newUploader(mContext, file);
    }
}
