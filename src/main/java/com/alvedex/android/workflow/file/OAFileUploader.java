/*
 * Uploads one AttachFile to the server and reports the transfer through the BaseFileTransfer
 * notify methods. onStart calls uploadFile, which sends the file through RetryFileService with the
 * current user id and organization id and keeps the request handle so stop can cancel it. On
 * success the returned server file id is written into the same AttachFile as its document id, so
 * whoever holds that model can read the id afterwards. The waiting and transferring collections
 * are static and shared by all uploaders, apart from the downloader's.
 */
package com.alvedex.android.workflow.file;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alvedex.android.libs.file.filetransfer.BaseFileTransfer;
import com.alvedex.android.libs.file.filetransfer.IFileTransfer;
import com.alvedex.android.libs.http.file.RetryFileService;
import com.alvedex.android.libs.http.file.ServerFile;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.http.interfaces.IProgressCallback;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.alvedex.android.workflow.http.model.OAModel;
import com.alvedex.android.workflow.http.model.OARetryModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class OAFileUploader extends BaseFileTransfer<AttachFile> {

    /**
     * Static, so every uploader shares one waiting queue and one transferring list handed to the
     * base class.
     */
    public static LinkedBlockingQueue<IFileTransfer> WAITING_QUEUE = new LinkedBlockingQueue<>();
    public static List<IFileTransfer> TRANSFERING_LIST = Collections.synchronizedList(new ArrayList<IFileTransfer>());

    Context mContext;
    IDataRequestHandle mRequestHandle;

    private Logger logger = Logger.getLogger(OAFileUploader.class);
    int mStatus = STATUS_NONE;

    long maxSize;
    long progress;

    public OAFileUploader(Context context, AttachFile fileModel) {
        super(fileModel);
        mContext = context;
    }

    @Override
    public void onStart() {
        // The upload starts only when mStatus is not STATUS_START.
        if (this.mStatus != STATUS_START) {
            uploadFile(mFile);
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
     * super.stop runs before the request is cancelled; with no upload started the handle is null
     * and only super.stop runs.
     */
    @Override
    public void stop() {
        super.stop();
        if (mRequestHandle != null) {
            mRequestHandle.cancel();
        }
    }

    /**
     * Alternative upload through OARetryModel under the limit name WORKFLOW_LIMIT_SIZE; the result
     * string itself becomes the document id.
     */
    public void uploadFile2(final AttachFile attachFile) {
        IOAModel model = OARetryModel.getInstance(mContext);
        mRequestHandle = model.uploadFile(attachFile.getLocalPath(), attachFile.fileName,
                attachFile.fileType, "WORKFLOW_LIMIT_SIZE", new IProgressCallback<String>() {
                    int errCode;
                    String errMsg;
                    boolean isSuccess = false;

                    @Override
                    public void onProgressUpdate(long bytesWritten, long totalSize) {
                        maxSize = totalSize;
                        progress = bytesWritten;

                        notifyUpdate(bytesWritten, totalSize);
                    }

                    @Override
                    public void onSuccess(String result, int curPage, boolean isLastPage) {
                    }

                    @Override
                    public void onStart() {
                        notifyStart();
                    }

                    @Override
                    public void onSuccess(String result) {
                        isSuccess = true;
                        attachFile.setDocumentId(result);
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
                        notifyCancel();
                    }

                    @Override
                    public void onFinish() {
                        // Unlike the downloader, the error message received in onFailed is passed
                        // on unchanged.
                        if (isSuccess) {
                            notifySuccess();
                        } else {
                            notifyFailed(errCode, errMsg);
                        }
                    }
                });
    }

    public void uploadFile(final AttachFile attachFile) {
        OARetryModel.getInstance(mContext);
        // Both ids come from the current user; getUser and getAttributes must not return null.
        String username = OAModel.getInstance(mContext).getUser().getUserId();
        String orgId = OAModel.getInstance(mContext).getUser().getAttributes().getOrgId();
        // Sends path, name, MIME type and size from the model; the size is 0 unless the model was
        // built with a size or given one by setSize.
        mRequestHandle = RetryFileService.getInstance(mContext).uploadTemp(username,
                attachFile.getLocalPath(), attachFile.getFileName(),
                attachFile.getFileType(), attachFile.getSize(), null, null, orgId,
                "WORKFLOW", "org", new IProgressCallback<ServerFile>() {
                    // Per-request outcome, filled by onSuccess or onFailed and reported once in
                    // onFinish.
                    int errCode;
                    String errMsg;
                    boolean isSuccess = false;

                    @Override
                    public void onProgressUpdate(long bytesWritten, long totalSize) {
                        // Cached before notifying so getProgress and getTotal match what listeners
                        // are told.
                        maxSize = totalSize;
                        progress = bytesWritten;

                        notifyUpdate(bytesWritten, totalSize);
                    }

                    @Override
                    public void onSuccess(ServerFile result, int curPage, boolean isLastPage) {

                    }

                    @Override
                    public void onStart() {
                        notifyStart();
                    }

                    @Override
                    public void onSuccess(ServerFile serverFile) {
                        isSuccess = true;
                        // Writes the server file id into the model that started this upload;
                        // success itself is reported later, in onFinish.
                        attachFile.setDocumentId(serverFile.getFileId());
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

                    // Only notifies; the local file is the upload source and is left in place,
                    // unlike the downloader's cancel.
                    @Override
                    public void onCancel() {
                        notifyCancel();
                    }

                    @Override
                    public void onFinish() {
                        // If the request finishes without onSuccess or onFailed being called,
                        // isSuccess stays false and errCode and errMsg stay at 0 and null, so a
                        // failure is reported with those values.
                        if (isSuccess) {
                            notifySuccess();
                        } else {
                            notifyFailed(errCode, errMsg);
                        }
                    }
                });
    }

    @Override
    public long getProgress() {
        return progress;
    }

    @Override
    public long getTotal() {
        return maxSize;
    }
}
