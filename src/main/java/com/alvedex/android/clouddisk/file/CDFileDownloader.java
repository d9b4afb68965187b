/*
 * Runs one cloud-disk download for a CDFile and reports progress and the outcome through the
 * inherited notify methods. Every downloader shares one static waiting queue and one transferring
 * list, which it hands to the base class through getTransferingList and getWaitingQueue. onStart
 * sends the request through the retrying ICDModel. The callback records success or failure and
 * leaves the final success or failed notification to onFinish. A cancel deletes the local file in
 * the background, and stop cancels the handle kept from the latest request.
 */
package com.alvedex.android.clouddisk.file;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.alvedex.android.clouddisk.R;
import com.alvedex.android.clouddisk.http.interfaces.ICDModel;
import com.alvedex.android.clouddisk.http.model.CDRetryModel;
import com.alvedex.android.libs.file.filetransfer.BaseFileTransfer;
import com.alvedex.android.libs.file.filetransfer.IFileTransfer;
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

public class CDFileDownloader extends BaseFileTransfer<CDFile> {
    /**
     * Static, so every downloader shares this queue and list; they are separate from the
     * uploader's queue and list.
     */
    public static LinkedBlockingQueue<IFileTransfer> WAITING_QUEUE = new LinkedBlockingQueue<>();
    public static List<IFileTransfer> TRANSFERING_LIST = Collections.synchronizedList(new ArrayList<IFileTransfer>());
    private Logger logger = Logger.getLogger(CDFileDownloader.class);
    long maxSize;
    long progress;
    int mStatus = STATUS_NONE;
    IDataRequestHandle mRequestHandle;
    Context mContext;
    private ICDModel mICDModel;

    public CDFileDownloader(Context context, CDFile file) {
        super(file);
        mContext = context;
        mICDModel = CDRetryModel.getInstance(mContext);
    }

    @Override
    public void onStart() {
        // When mStatus is STATUS_START, neither a request nor a start notification happens.
        if (mStatus != STATUS_START) {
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

    @Override
    public void stop() {
        super.stop();
        if (mRequestHandle != null) {
            mRequestHandle.cancel();
        }
    }

    private void downloadFile(final CDFile cdFile) {
        List<String> fileIds = new ArrayList<>();
        // getCloudFile() must be non-null here, so only a CDFile built by asCDFile or given a
        // CloudFile can be downloaded. The API takes a list, but only one ID is sent.
        fileIds.add(cdFile.getCloudFile().getFileId());

        // The handle is kept so that stop can cancel the request. The data is written to the
        // CDFile's local path.
        mRequestHandle = mICDModel.downloadCloudFile(cdFile.getLocalPath(), fileIds, null, new IProgressCallback<Void>() {
            // Per-request state: onSuccess and onFailed only record the outcome here, and onFinish
            // turns it into one notification.
            boolean isSuccess = false;
            int errCode;
            String errMsg;

            /**
             * 更新下载进度maxSize和progress
             */
            @Override
            public void onProgressUpdate(long currentSize, long totalSize) {
                // Stored so that getProgress and getTotal return the latest values between
                // callbacks.
                maxSize = totalSize;
                progress = currentSize;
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
            public void onFailed(int errCode, String errMsg) {
                logger.e("onFailure  errCode:" + errCode + "  errMsg:" + errMsg);
                isSuccess = false;
                this.errCode = errCode;
                this.errMsg = errMsg;
            }

            @Override
            public void onCancel() {
                // 删除本地路径下的文件
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // The delete runs on a background thread, so notifyCancel below can fire
                        // before the file is gone.
                        File file = new File(cdFile.getLocalPath());
                        FileUtil.delete(file);
                        return null;
                    }
                }.execute();

                notifyCancel();
            }

            @Override
            public void onFinish() {
                logger.d("onFinish: " + cdFile.getLocalPath());
                // If neither onSuccess nor onFailed ran, isSuccess stays false and errCode stays
                // 0, so a failure with code 0 is reported.
                if (isSuccess) {
                    notifySuccess();
                } else {
                    // The server's errMsg is only logged; listeners receive a fixed localized
                    // message instead.
                    notifyFailed(errCode, mContext.getString(R.string.cd_toast_file_download_failed));
                }
            }

            // The paged and typed success forms carry no data for a Void download, so they do
            // nothing.
            @Override
            public void onSuccess(Void result, int curPage, boolean isLastPage) {

            }

            @Override
            public void onSuccess(Void result) {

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
