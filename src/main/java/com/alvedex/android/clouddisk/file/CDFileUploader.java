/*
 * Runs one cloud-disk upload for a CDFile, sending its local path, target folder, name, size and
 * MIME type through the retrying ICDModel. Uploads share one static waiting queue and one
 * transferring list, separate from downloads, and each uploader sets the base class's concurrent
 * count to two. Callback events map directly to the base notify methods. On success, the returned
 * CloudFile is attached to the CDFile, linking the local entry to its remote copy.
 */
package com.alvedex.android.clouddisk.file;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alvedex.android.clouddisk.R;
import com.alvedex.android.clouddisk.bean.CloudFile;
import com.alvedex.android.clouddisk.http.interfaces.ICDModel;
import com.alvedex.android.clouddisk.http.model.CDRetryModel;
import com.alvedex.android.libs.file.filetransfer.BaseFileTransfer;
import com.alvedex.android.libs.file.filetransfer.IFileTransfer;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.http.interfaces.IProgressCallback;
import com.alvedex.android.libs.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class CDFileUploader extends BaseFileTransfer<CDFile> {
    private static final int MAX_TRANSFERING_FILE_COUNT = 2;

    public static LinkedBlockingQueue<IFileTransfer> WAITING_QUEUE = new LinkedBlockingQueue<>();
    /**
     * The initial capacity matches the cap of two, but it does not limit how many entries the list
     * can hold.
     */
    public static List<IFileTransfer> TRANSFERING_LIST = Collections.synchronizedList(new ArrayList<IFileTransfer>(MAX_TRANSFERING_FILE_COUNT));
    private Logger logger = Logger.getLogger(CDFileUploader.class);
    long maxSize;
    long progress;

    IDataRequestHandle mRequestHandle;
    Context mContext;
    private ICDModel mICDModel;

    public CDFileUploader(Context context, CDFile file) {
        super(file);
        mContext = context;
        mICDModel = CDRetryModel.getInstance(mContext);

        // 最多同时上传两个文件
        setMaxTransferingFileCount(MAX_TRANSFERING_FILE_COUNT);
    }

    @Override
    public void onStart() {
        // When mStatus is STATUS_START, no request is sent and no start notification happens.
        if (mStatus != STATUS_START) {
            uploadCloudFile(mFile);
        }
    }

    @NonNull
    @Override
    public List<IFileTransfer> getTransferingList() {
        return TRANSFERING_LIST;
    }

    @NonNull
    @Override
    public Queue<IFileTransfer> getWaitingQueue() {
        return WAITING_QUEUE;
    }

    @Override
    public void stop() {
        super.stop();
        if (mRequestHandle != null) {
            mRequestHandle.cancel();
        }
    }

    /**
     * Each call replaces the handle, so stop cancels only the most recent request.
     */
    private void uploadCloudFile(CDFile cdFile) {
        mRequestHandle = mICDModel.uploadCloudFile(cdFile.getLocalPath(), cdFile.getFolderId(), cdFile.getFileName(), cdFile.getSize(), cdFile.getFileType(), uploadCloudFileCallback);
    }

    @Override
    public long getProgress() {
        return progress;
    }

    @Override
    public long getTotal() {
        return maxSize;
    }

    /**
     * This field initialiser runs before the constructor body. Its methods read mFile and mContext
     * only when called back, by which time both have been set.
     */
    private IProgressCallback<CloudFile> uploadCloudFileCallback = new IProgressCallback<CloudFile>() {
        @Override
        public void onStart() {
            notifyStart();
        }

        // Left empty because outcomes are reported directly from onSuccess, onFailed and onCancel,
        // unlike in the downloader.
        @Override
        public void onFinish() {

        }

        @Override
        public void onSuccess(CloudFile file) {
            // The CloudFile is attached before notifySuccess, so listeners already see the remote
            // file on the CDFile.
            mFile.setCloudFile(file);
            notifySuccess();
        }

        @Override
        public void onFailed(int errCode, String errMsg) {
            String failedMsg = errMsg;
            // A null or empty server message is replaced with a localized default.
            if (TextUtils.isEmpty(errMsg)) {
                failedMsg = mContext.getString(R.string.cd_toast_upload_failed);
            }
            notifyFailed(errCode, failedMsg);
        }

        @Override
        public void onProgressUpdate(long currentSize, long totalSize) {
            maxSize = totalSize;
            progress = currentSize;
            notifyUpdate(progress, maxSize);
        }

        @Override
        public void onCancel() {
            notifyCancel();
        }

        // Success with no CloudFile still notifies, but the CDFile's cloudFile stays as it was.
        @Override
        public void onSuccess() {
            notifySuccess();
        }

        // The paged form is not used for uploads.
        @Override
        public void onSuccess(CloudFile file, int curPage, boolean isLastPage) {

        }
    };
}
