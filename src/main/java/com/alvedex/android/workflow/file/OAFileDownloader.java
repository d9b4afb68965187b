/*
 * Downloads one AttachFile from the server into its local path and reports the transfer through
 * the BaseFileTransfer notify methods. onStart calls downloadFile, which asks RetryFileService for
 * the file by user id, local path, name and document id and keeps the request handle so stop can
 * cancel it. The callback records the outcome in onSuccess or onFailed and reports success or
 * failure only in onFinish, while progress values are cached for getProgress and getTotal. The
 * static queue and list are shared by every downloader and handed to the base class, separate from
 * those of OAFileUploader.
 */
package com.alvedex.android.workflow.file;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.alvedex.android.libs.file.filetransfer.BaseFileTransfer;
import com.alvedex.android.libs.file.filetransfer.IFileTransfer;
import com.alvedex.android.libs.http.file.RetryFileService;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.http.interfaces.IProgressCallback;
import com.alvedex.android.libs.util.FileUtil;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.workflow.R;
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.alvedex.android.workflow.http.model.OAModel;
import com.alvedex.android.workflow.http.model.OARetryModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class OAFileDownloader extends BaseFileTransfer<AttachFile> {

    /**
     * Static, so all downloaders share one waiting queue and one transferring list; the
     * synchronized wrapper guards each single list call across threads.
     */
    public static LinkedBlockingQueue<IFileTransfer> WAITING_QUEUE = new LinkedBlockingQueue<>();
    public static List<IFileTransfer> TRANSFERING_LIST = Collections.synchronizedList(new ArrayList<IFileTransfer>());

    Context mContext;
    /**
     * Null until downloadFile runs; stop checks for null before cancelling.
     */
    IDataRequestHandle mRequestHandle;

    private Logger logger = Logger.getLogger(OAFileDownloader.class);
    int mStatus = STATUS_NONE;

    /**
     * Last values from onProgressUpdate, read back by getTotal and getProgress.
     */
    long maxSize;
    long progress;

    public OAFileDownloader(Context context, AttachFile fileModel) {
        super(fileModel);
        mContext = context;
    }

    @Override
    public void onStart() {
        // The request is sent only when mStatus is not STATUS_START; otherwise onStart does
        // nothing.
        if (this.mStatus != STATUS_START) {
            downloadFile(mFile);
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

    /**
     * The base stop runs first, then the network request is cancelled; before any download has
     * started there is no handle and only the base stop runs.
     */
    @Override
    public void stop() {
        super.stop();
        if (mRequestHandle != null) {
            mRequestHandle.cancel();
        }
    }

    private void downloadFile(final AttachFile attachFile) {
        // Needs a current user from OAModel; getUser must not return null here.
        String username = OAModel.getInstance(mContext).getUser().getUserId();
        mRequestHandle = RetryFileService.getInstance(mContext).download(username,
                attachFile.getLocalPath(), attachFile.getFileName(), attachFile.getDocumentId(),
                new IProgressCallback<Void>() {

                    // Outcome fields for this one request, filled by onSuccess or onFailed and
                    // read once in onFinish.
                    int errCode;
                    String errMsg;
                    boolean isSuccess = false;

                    @Override
                    public void onProgressUpdate(long bytesWritten, long totalSize) {
                        logger.d("onProgress: bytesWritten " + bytesWritten + "  totalSize::" + totalSize);
                        // Cached before notifying so a listener calling getProgress or getTotal
                        // sees the same numbers, for example 512 of 2048 bytes.
                        maxSize = totalSize;
                        progress = bytesWritten;


                        notifyUpdate(bytesWritten, totalSize);
                    }

                    @Override
                    public void onStart() {
                        logger.d("onStart: " + attachFile.getLocalPath());
                        notifyStart();
                    }

                    @Override
                    public void onSuccess(Void result, int curPage, boolean isLastPage) {
                    }

                    // Either non-paged success form marks the download done; the paged form is
                    // ignored.
                    @Override
                    public void onSuccess(Void result) {
                        isSuccess = true;
                        logger.d("onSuccess:");

                    }

                    @Override
                    public void onSuccess() {
                        isSuccess = true;
                        logger.d("onSuccess:");
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        logger.e("onFailure" + "  errCode:" + errCode + "  errMsg:" + errMsg);
                        isSuccess = false;
                        this.errCode = errCode;
                        this.errMsg = errMsg;
                    }

                    @Override
                    public void onCancel() {
                        logger.d("onCancel  " + attachFile.getLocalPath());
                        // The partial file is deleted on a background thread and notifyCancel runs
                        // without waiting for it, so listeners may hear of the cancel before the
                        // file is gone.
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... voids) {
                                File file = new File(attachFile.getLocalPath());
                                FileUtil.delete(file);
                                return null;
                            }
                        }.execute();

                        notifyCancel();
                    }

                    @Override
                    public void onFinish() {
                        logger.d("onFinish: " + attachFile.getLocalPath());

                        // Success or failure is reported here, after the request ends, not in
                        // onSuccess or onFailed; on failure the errCode is kept but the message is
                        // replaced by the localized download-failed text, so errMsg is only
                        // logged.
                        if (isSuccess) {
                            notifySuccess();
                        } else {
                            notifyFailed(errCode, mContext.getString(R.string.lib_msg_file_download_failed));
                        }
                    }
                });
    }

    /**
     * Alternative download through OARetryModel under the limit name WORKFLOW_LIMIT_SIZE; here
     * only onSuccess(String) sets isSuccess, and the no-argument onSuccess leaves it unchanged.
     */
    private void downloadFile2(final AttachFile attachFile) {
        IOAModel model = OARetryModel.getInstance(mContext);
        // Reads the fileName field directly; getFileName returns the same field.
        mRequestHandle = model.downloadFile(attachFile.getLocalPath(), attachFile.fileName,
                "WORKFLOW_LIMIT_SIZE", new IProgressCallback<String>() {

                    int errCode;
                    String errMsg;
                    boolean isSuccess = false;

                    @Override
                    public void onProgressUpdate(long bytesWritten, long totalSize) {
                        logger.d("onProgress: bytesWritten " + bytesWritten + "  totalSize::" + totalSize);
                        maxSize = totalSize;
                        progress = bytesWritten;


                        notifyUpdate(bytesWritten, totalSize);
                    }

                    @Override
                    public void onSuccess(String result, int curPage, boolean isLastPage) {
                    }

                    @Override
                    public void onStart() {
                        logger.d("onStart: " + attachFile.getLocalPath());
                        notifyStart();
                    }

                    @Override
                    public void onSuccess(String result) {
                        isSuccess = true;
                        logger.d("onSuccess:");

                    }

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        logger.e("onFailure" + "  errCode:" + errCode + "  errMsg:" + errMsg);
                        isSuccess = false;
                        this.errCode = errCode;
                        this.errMsg = errMsg;
                    }

                    @Override
                    public void onCancel() {
                        logger.d("onCancel  " + attachFile.getLocalPath());
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... voids) {
                                File file = new File(attachFile.getLocalPath());
                                FileUtil.delete(file);
                                return null;
                            }
                        }.execute();

                        notifyCancel();
                    }

                    @Override
                    public void onFinish() {
                        logger.d("onFinish: " + attachFile.getLocalPath());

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
        return maxSize;
    }
}
