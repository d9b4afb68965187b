/*
 * Downloads one mail attachment to its local path and reports start, progress, success, failure
 * and cancel through the BaseFileTransfer notify methods. onStart picks one of three routes.
 * Attachments with attachmentFrom 1 are fetched from their attachmentPath, PROTOCOL_TYPE_HHY
 * accounts go through the server's download endpoint, and all other accounts go through
 * DataManager.downloadAttachment. The two HTTP routes keep the request handle so that stop can
 * cancel it. They also record an error code in onSuccess or onFailure, which onFinish turns into a
 * success or a failure notice. All instances share the static waiting queue and transfer list.
 */
package com.alvedex.android.mail.filedownloader;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.alvedex.android.libs.file.filetransfer.BaseFileTransfer;
import com.alvedex.android.libs.file.filetransfer.IFileTransfer;
import com.alvedex.android.libs.http.ErroCodeProcess;
import com.alvedex.android.libs.http.bean.ErrCode;
import com.alvedex.android.libs.util.FileUtil;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.R;
import com.alvedex.android.mail.common.AlvedexAPI;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.data.IMailHelper;
import com.alvedex.android.mail.fileuploader.MailAttachFile;
import com.alvedex.android.mail.model.AttachmentModel;
import com.alvedex.android.mail.model.MailAccountType;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class MailFileDownloader extends BaseFileTransfer<MailAttachFile> {

    /**
     * Both collections are static, so every downloader shares one waiting queue and one transfer
     * list. LinkedBlockingQueue and the synchronized list allow access from several threads.
     */
    public static LinkedBlockingQueue<IFileTransfer> WAITING_QUEUE = new LinkedBlockingQueue<IFileTransfer>();
    public static List<IFileTransfer> TRANSFERING_LIST = Collections.synchronizedList(new ArrayList<IFileTransfer>());
    private Logger log = Logger.getLogger(MailFileDownloader.class);
    Context mContext;
    /**
     * Looked up once in the constructor from the attachment's user name; onStart uses it to choose
     * the route.
     */
    AlvedexAccount mAccount;
    /**
     * Last byte count and total reported by a progress callback; getProgress and getTotal read
     * them back, and both stay 0 until the first update.
     */
    long progress;
    long maxSize;
    int mStatus = STATUS_NONE;
    /**
     * Only the two HTTP routes set this; downloadFileInOtherAccount leaves it null.
     */
    RequestHandle mRequestHandle;

    public MailFileDownloader(Context context, MailAttachFile file) {
        super(file);
        mContext = context;
        mAccount = DataManager.getInstance(mContext).getAccount(file.getUserName());
    }

    @Override
    public void onStart() {
        // No download starts while the status is STATUS_START. The status itself is not changed
        // here.
        if (mStatus == STATUS_START) {
            return;
        }
        MailAttachFile file = mFile;
        AttachmentModel attachmentModel = file.getAttachmentModel();
        // This check comes first, so an attachment with attachmentFrom 1 takes the direct-URL
        // route whatever the account's protocol.
        if (attachmentModel.attachmentFrom == 1) {
            downloadCloud(file);
        }else if (mAccount.protocolType == MailAccountType.PROTOCOL_TYPE_HHY) {
            downloadFile(file);
        } else {
            downloadFileInOtherAccount(file);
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
        // The null check covers stop being called before onStart and the DataManager route, which
        // keeps no handle. cancel(true) allows the request thread to be interrupted.
        if (mRequestHandle != null) {
            mRequestHandle.cancel(true);
        }
    }

    private void downloadCloud(final MailAttachFile attachFile){
        String pathName = attachFile.getFileName();
        String filePath = attachFile.getUrl();
        log.d("downloadFile :" + filePath);
        RequestParams params = new RequestParams();
        try {
            pathName = URLEncoder.encode(pathName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // This route requests the attachment's stored attachmentPath as it is, without going
        // through the download endpoint.
        String url = attachFile.getAttachmentModel().attachmentPath;
        String localFilePath = attachFile.getLocalPath();
        final File attactFile = new File(localFilePath);
        // The parent directory is created first so that the file handler can write to
        // localFilePath.
        FileUtil.createDir(attactFile.getParent());
        // The account is looked up again into a local variable that hides the mAccount field, so
        // the client is built for the attachment's own user.
        AlvedexAccount mAccount = DataManager.getInstance(mContext).getAccount(attachFile.getUserName());
        com.alvedex.android.mail.plugin.http.AlvedexMailHttpClient httpClient = com.alvedex.android.mail.plugin.http.AlvedexMailHttpClient.getInstance(mContext,mAccount);
        mRequestHandle =httpClient.downloadFile(url, null, 0, -1, new FileAsyncHttpResponseHandler(attactFile) {

            // Set by onSuccess or onFailure and read in onFinish, which the library calls after
            // either of them.
            ErrCode errCode;

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, File file) {
                log.d("onFailure  " + statusCode);
                errCode = ErroCodeProcess.checkFileResult(mContext, statusCode, headers, file);
            }

            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, File file) {
                log.d("onSuccess  ");
                log.d("statusCode = " + statusCode);
                errCode = ErroCodeProcess.checkFileResult(mContext, statusCode, headers, file);
                // A successful HTTP reply can still carry an error, such as a JSON result written
                // into the file. checkFileResult reports that as a nonzero code, and the file is
                // then removed.
                if (errCode.getErrCode() != 0) {
                    //删除错误的下载文件
                    log.e("delete json result file");
                    // This route deletes the file on a background AsyncTask, while downloadFile
                    // deletes it on the callback's own thread.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            FileUtil.delete(file);
                            return null;
                        }
                    }.execute();
                    return;
                }
                log.d("onSuccess response : " + file.getAbsolutePath());
            }

            @Override
            public void onStart() {
                super.onStart();
                notifyStart();
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                log.d("totalSize:" + totalSize + " bytesWritten:" + bytesWritten + " attach:" + attachFile.getSize());
                // Kept in the fields so that getProgress and getTotal return the latest values;
                // for 512 of 2048 bytes they return 512 and 2048.
                maxSize = totalSize;
                progress = bytesWritten;
                notifyUpdate(progress, totalSize);
            }

            @Override
            public void onCancel() {
                super.onCancel();
                log.d("onCancel:");

                // The partly written file at the local path is removed, and then listeners are
                // told of the cancel.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        File file = new File(attachFile.getLocalPath());
                        FileUtil.delete(file);
                        return null;
                    }
                }.execute();

                notifyCancel();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (errCode.getErrCode() == 0) {
                    notifySuccess();
                } else {
                    // The message is always the fixed download-failed string; only the code comes
                    // from errCode.
                    notifyFailed(errCode.getErrCode(), mContext.getString(R.string.lib_msg_file_download_failed));
                }
            }
        });
    }

    private void downloadFile(final MailAttachFile attachFile) {
        String pathName = attachFile.getFileName();
        String filePath = attachFile.getUrl();
        log.d("downloadFile :" + filePath);
        RequestParams params = new RequestParams();
        try {
            pathName = URLEncoder.encode(pathName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The server endpoint gets fileName and filePath as parameters, and AlvedexAPI.buildUrl
        // turns them into the URL.
        params.put("fileName", pathName);
        params.put("filePath", filePath);
        // Same local-file handling as downloadCloud: the target's parent directory is created
        // before the request starts.
        String localFilePath = attachFile.getLocalPath();
        final File attactFile = new File(localFilePath);
        FileUtil.createDir(attactFile.getParent());
        // Unlike downloadCloud, this route builds the client for mAccount, the account found in
        // the constructor.
        com.alvedex.android.mail.plugin.http.AlvedexMailHttpClient httpClient = com.alvedex.android.mail.plugin.http.AlvedexMailHttpClient.getInstance(mContext,mAccount);
        mRequestHandle = httpClient.downloadFile(AlvedexAPI.buildUrl(attachFile.getUserName(),AlvedexAPI.URL_MAIL_OPERATE_DOWNLOADFILE,params), null, 0, -1, new FileAsyncHttpResponseHandler(attactFile) {

            ErrCode errCode;

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, File file) {
                log.d("onFailure  " + statusCode);
                errCode = ErroCodeProcess.checkFileResult(mContext, statusCode, headers, file);
            }

            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, File file) {
                log.d("onSuccess  ");
                log.d("statusCode = " + statusCode);
                errCode = ErroCodeProcess.checkFileResult(mContext, statusCode, headers, file);
                if (errCode.getErrCode() != 0) {
                    //删除错误的下载文件
                    log.e("delete json result file");
                    // The file is deleted synchronously on the callback's thread before returning;
                    // onFinish then reports the failure from errCode.
                    FileUtil.delete(file);
                    return;
                }
                log.d("onSuccess response : " + file.getAbsolutePath());
            }

            @Override
            public void onStart() {
                super.onStart();
                notifyStart();
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);
                log.d("totalSize:" + totalSize + " bytesWritten:" + bytesWritten + " attach:" + attachFile.getSize());
                maxSize = totalSize;
                progress = bytesWritten;
                notifyUpdate(progress, totalSize);
            }

            @Override
            public void onCancel() {
                super.onCancel();
                log.d("onCancel:");

                // On cancel the partial file is removed first, and then listeners are notified.
                File file = new File(attachFile.getLocalPath());
                FileUtil.delete(file);

                notifyCancel();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (errCode.getErrCode() == 0) {
                    notifySuccess();
                } else {
                    notifyFailed(errCode.getErrCode(), mContext.getString(R.string.lib_msg_file_download_failed));
                }
            }
        });

    }

    private void downloadFileInOtherAccount(MailAttachFile attachFile) {
        AttachmentModel attachmentModel = attachFile.getAttachmentModel();
        // This route hands the download to DataManager and maps its callback onto the notify
        // methods. The result string passed to onSuccess is not used.
        DataManager.getInstance(mContext).downloadAttachment(mAccount.username, attachmentModel.mailUid, attachmentModel, new IMailHelper.IProgressCallback<String>() {
            @Override
            public void onProgressUpdate(long size, long totalSize) {
                maxSize = totalSize;
                progress = size;
                notifyUpdate(progress, totalSize);
            }

            @Override
            public void onStart() {
                notifyStart();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                // errMsg is dropped in favour of the fixed download-failed text, the same message
                // the HTTP routes use.
                notifyFailed(errCode, mContext.getString(R.string.lib_msg_file_download_failed));
            }

            @Override
            public void onSuccess(String result) {
                notifySuccess();
            }

            // Nothing happens here, because success and failure are already reported in onSuccess
            // and onFailed.
            @Override
            public void onFinish() {
            }

            @Override
            public void onCancle() {
                notifyCancel();
            }
        });
    }

    @Override
    public long getProgress() {
        // Bytes received so far, as last reported by the chosen route's progress callback.
        return progress;
    }

    @Override
    public long getTotal() {
        return maxSize;
    }

}
