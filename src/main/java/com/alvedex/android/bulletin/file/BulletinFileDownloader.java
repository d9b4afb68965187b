/*
 * Downloads one BulletinAttachFile to its local path and reports progress and outcome through the
 * base transfer's notify methods. onStart begins a request through RetryFileService with the
 * current user's ID and keeps its handle so that stop can cancel it. The request callback passes
 * start and progress straight on, records success or failure in per-request fields, and reports
 * the final result only in onFinish. A cancel deletes the partial local file on a background
 * thread. A static waiting queue and transferring list are handed to the base class, so all
 * downloaders share one schedule.
 */
package com.alvedex.android.bulletin.file;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.alvedex.android.bulletin.R;
import com.alvedex.android.bulletin.http.interfaces.IBModel;
import com.alvedex.android.bulletin.http.model.BRetryModel;
import com.alvedex.android.libs.file.filetransfer.BaseFileTransfer;
import com.alvedex.android.libs.file.filetransfer.IFileTransfer;
import com.alvedex.android.libs.http.UserRecorder;
import com.alvedex.android.libs.http.file.RetryFileService;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.http.interfaces.IProgressCallback;
import com.alvedex.android.libs.util.FileUtil;
import com.alvedex.android.libs.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class BulletinFileDownloader extends BaseFileTransfer<BulletinAttachFile> {
    private Logger logger = Logger.getLogger(BulletinFileDownloader.class);
    Context mContext;
    long maxSize;
    long progress;
    IDataRequestHandle mRequestHandle;
    private IBModel mIBModel;

    public BulletinFileDownloader(Context context, BulletinAttachFile fileModel) {
        super(fileModel);
        mContext = context;
        // Only downloadFile2 uses this model.
        mIBModel = BRetryModel.getInstance(mContext);
    }

    @Override
    public void onStart() {
        // Any status other than STATUS_START starts a new request and replaces mRequestHandle.
        if (mStatus != STATUS_START) {
            downloadFile(mFile);
        }
    }

    /**
     * These are static, so every downloader instance returns the same queue and list. The list is
     * wrapped for synchronized single calls, but iterating it still needs a lock on the list.
     */
    public static LinkedBlockingQueue<IFileTransfer> WAITING_QUEUE = new LinkedBlockingQueue<>();
    public static List<IFileTransfer> TRANSFERING_LIST = Collections.synchronizedList(new ArrayList<IFileTransfer>());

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
        // The handle is null until downloadFile has run, so stopping before a start only updates
        // the base state.
        if (mRequestHandle != null) {
            mRequestHandle.cancel();
        }
    }

    private void downloadFile(final BulletinAttachFile bulletinAttachFile) {
        String userId = UserRecorder.getInstance().getUserId();
        // The request is identified by user ID and documentId and writes to the model's local
        // path, and the returned handle replaces any earlier one.
        mRequestHandle = RetryFileService.getInstance(mContext).download(userId, bulletinAttachFile.getLocalPath(), bulletinAttachFile.getFileName(), bulletinAttachFile.getDocumentId(), new IProgressCallback<Void>() {
            // Per-request state: onSuccess sets isSuccess, onFailed clears it and stores the
            // error, and onFinish reads them. errCode stays 0 if no failure was reported.
            boolean isSuccess = false;
            int errCode;
            String errMsg;

            @Override
            public void onProgressUpdate(long progress, long maxSize) {
                // The values are kept so that getProgress and getTotal can report the latest ones
                // between callbacks.
                BulletinFileDownloader.this.maxSize = maxSize;
                BulletinFileDownloader.this.progress = progress;
                notifyUpdate(progress, maxSize);
            }

            @Override
            public void onStart() {
                notifyStart();
            }

            @Override
            public void onSuccess() {
                isSuccess = true;
            }

            @Override
            public void onSuccess(Void result) {
                isSuccess = true;
            }

            // The paged variant leaves isSuccess unchanged.
            @Override
            public void onSuccess(Void result, int curPage, boolean isLastPage) {

            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                logger.e("onFailure  errCode:" + errCode + "  errMsg:" + errMsg);
                isSuccess = false;
                this.errCode = errCode;
                this.errMsg = errMsg;
            }

            @Override
            public void onCancel() {
                // 取消则删除本地文件
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void[] params) {
                        // Deletion runs on an AsyncTask worker thread, and notifyCancel below
                        // fires without waiting for it to finish.
                        File localFile = new File(bulletinAttachFile.getLocalPath());
                        FileUtil.delete(localFile);
                        return null;
                    }
                }.execute();
                notifyCancel();
            }

            @Override
            public void onFinish() {
                // Example: onFailed(500, "x") followed by onFinish gives notifyFailed(500, the
                // download-failed string resource), so the server's errMsg is not passed on.
                if (isSuccess) {
                    notifySuccess();
                } else {
                    notifyFailed(errCode, mContext.getString(R.string.lib_msg_file_download_failed));
                }
            }
        });
    }

    private void downloadFile2(final BulletinAttachFile bulletinAttachFile) {
        // Handles the callback the same way as downloadFile, but the request goes through the
        // IBModel from BRetryModel, takes no user ID, and returns a String on success.
        mRequestHandle = mIBModel.downloadFile(bulletinAttachFile.getLocalPath(), bulletinAttachFile.getFileName(), bulletinAttachFile.getDocumentId(), new IProgressCallback<String>() {
            boolean isSuccess = false;
            int errCode;
            String errMsg;

            @Override
            public void onProgressUpdate(long progress, long maxSize) {
                BulletinFileDownloader.this.maxSize = maxSize;
                BulletinFileDownloader.this.progress = progress;
                notifyUpdate(progress, maxSize);
            }

            @Override
            public void onStart() {
                notifyStart();
            }

            @Override
            public void onSuccess() {
                isSuccess = true;
            }

            @Override
            public void onSuccess(String result) {
                isSuccess = true;
            }

            @Override
            public void onSuccess(String result, int curPage, boolean isLastPage) {

            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                logger.e("onFailure  errCode:" + errCode + "  errMsg:" + errMsg);
                isSuccess = false;
                this.errCode = errCode;
                this.errMsg = errMsg;
            }

            @Override
            public void onCancel() {
                // 取消则删除本地文件
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void[] params) {
                        File localFile = new File(bulletinAttachFile.getLocalPath());
                        FileUtil.delete(localFile);
                        return null;
                    }
                }.execute();
                notifyCancel();
            }

            @Override
            public void onFinish() {
                if (isSuccess) {
                    notifySuccess();
                } else {
                    notifyFailed(errCode, mContext.getString(R.string.lib_msg_file_download_failed));
                }
            }
        });
    }

    @Override
    public long getProgress() {
        // Returns 0 until the first progress update arrives.
        return progress;
    }

    @Override
    public long getTotal() {
        // Returns the total size from the latest progress update, and 0 before the first one.
        return maxSize;
    }
}
