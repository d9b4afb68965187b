/*
 * Uploads one mail attachment to the mail server as a multipart request and reports start,
 * progress, success, failure and cancel through the BaseFileTransfer notify methods. The base
 * class schedules instances through the static waiting queue and transfer list that all uploaders
 * share, and calls onStart, which runs uploadFile. The HTTP response handler records the outcome
 * in its own fields during onFailure or onSuccess and reports it only from onFinish. Progress and
 * total bytes are kept here for getProgress and getTotal.
 */
package com.alvedex.android.mail.fileuploader;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alvedex.android.libs.file.filetransfer.BaseFileTransfer;
import com.alvedex.android.libs.file.filetransfer.FileModel;
import com.alvedex.android.libs.file.filetransfer.IFileTransfer;
import com.alvedex.android.libs.http.AlvedexValidate;
import com.alvedex.android.libs.http.ResultCodeConstant;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.mail.common.AlvedexAPI;
import com.alvedex.android.mail.data.AlvedexAccount;
import com.alvedex.android.mail.data.DataManager;
import com.alvedex.android.mail.model.AttachmentModel;
import com.alvedex.android.mail.model.BaseModel;
import com.alvedex.android.mail.plugin.http.AlvedexMailHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.torrivia.android.basic.util.JsonUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.Header;

public class MailFileUploader extends BaseFileTransfer<MailAttachFile> {
    Context mContext;
    private AttachmentModel mAttachmentModel;
    private String mUserName;
    FileModel mFile;
    Logger log = Logger.getLogger(MailFileUploader.class);
    /**
     * Passed to the base class through setMaxTransferingFileCount, and also used as the initial
     * capacity of the transfer list.
     */
    static  final  int MAX_TRANSFERING_FILE_COUNT = 1;
    /**
     * Static, so every MailFileUploader shares this queue and the transfer list below, whichever
     * attachment it handles.
     */
    public static LinkedBlockingQueue<IFileTransfer> WAITING_QUEUE = new LinkedBlockingQueue<>();
    public static List<IFileTransfer> TRANSFERING_LIST  = Collections.synchronizedList(new ArrayList(MAX_TRANSFERING_FILE_COUNT));

    RequestHandle mRequestHandle;

    public MailFileUploader(Context context,MailAttachFile file){
        super(file);
        this.mContext = context;
        mAttachmentModel = file.getAttachmentModel();
        mUserName = file.getUserName();
        setMaxTransferingFileCount(MAX_TRANSFERING_FILE_COUNT);
    }

    @Override
    public void onStart() {
        // A transfer that is already in the start state is not sent a second time; the call only
        // logs.
        if(mStatus == STATUS_START){
            log.e("mStatus == STATUS_START");
        }else{
            uploadFile(mAttachmentModel);
        }
    }

    @Override
    @NonNull
    public List<IFileTransfer> getTransferingList() {
        return TRANSFERING_LIST;
    }

    @Override
    @NonNull
    public Queue<IFileTransfer> getWaitingQueue() {
        return WAITING_QUEUE;
    }

    @Override
    public void stop() {
        super.stop();
        // Cancelling with true interrupts the running request, and the handler's onCancel then
        // reports the cancellation.
        if(mRequestHandle != null){
            mRequestHandle.cancel(true);
        }
    }

    public void uploadFile(final AttachmentModel model) {
        log.d("uploadFile :" + model.fileName);
        // Both flags are reset so that an attachment that failed before can be retried with the
        // same model.
        model.isFailed = false;
        model.uploadFinish = false;

        try {
            File file = new File(model.attachmentFile);
            RequestParams params = new RequestParams();
            // RequestParams.put throws FileNotFoundException if attachmentFile does not exist.
            // Control then jumps to the catch block before any request is sent.
            params.put("file", file, "multipart/form-data");
            RequestParams params2 = new RequestParams();
            String newFileName = model.attachmentName;
            try {
                // The file name goes into the URL query, so it is percent-encoded. Java always
                // supports UTF-8, so the fallback to the raw name is not reached in practice.
                newFileName = URLEncoder.encode(model.attachmentName,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params2.put("filename", newFileName);
            // The size query value is the local file's length in bytes, read before the upload
            // starts.
            params2.put("size", file.length());
            AlvedexAccount currentUser = DataManager.getInstance(mContext).getAccount(mUserName);
            AlvedexMailHttpClient client = AlvedexMailHttpClient.getInstance(mContext, currentUser);
            String url = AlvedexAPI.buildUrl(mUserName, AlvedexAPI.URL_MAIL_OPERATE_UPLOADFILE, params2);
            log.d("url::" + url);
            // The handle is kept so that stop can cancel this request.
            mRequestHandle = client.uploadFile(url, params,new TextHttpResponseHandler() {

                // Outcome fields are filled by onFailure or onSuccess and read by onFinish.
                // isSuccess stays false unless the server reports success.
                boolean isSuccess = false;
                int errCode ;
                String errMsg;

                @Override
                public void onStart() {
                    super.onStart();
                    log.d("onStart: " + model.attachmentFile);
                    notifyStart();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                    isSuccess = false;
                    log.d("onFailure: " + statusCode);
                    errCode = AlvedexValidate.getFailureCode(statusCode);
                    errMsg = AlvedexValidate.getFailureMsg(mContext,errCode);

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String s) {
                    AttachmentModel attachment = JsonUtil.getInstance().fromJson(s, AttachmentModel.class);
                    BaseModel.validateResponseStatus(mContext, attachment);

                    log.d("onSuccess++" + s);
                    // A response that does not parse into a model counts as a failure with code
                    // JSON_PARSE_ERROR.
                    if (attachment == null) {
                        log.d("attachment == null");
                        errCode = ResultCodeConstant.JSON_PARSE_ERROR;
                        errMsg = AlvedexValidate.getFailureMsg(mContext,errCode);
                        isSuccess = false;
                        return;
                    }

                    // On success the server's filePath becomes the attachment's attachmentPath,
                    // which MailAttachFile.getUrl returns.
                    if (BaseModel.isSuccess(attachment)) {
                        model.attachmentPath = attachment.filePath;

                        isSuccess = true;
                    } else {
                        // A rejection from the server is reported with code 5 and the message the
                        // server sent.
                        errCode = Integer.parseInt("5");
                        errMsg = attachment.msg;
                        isSuccess = false;
                    }
                }

                @Override
                public void onCancel() {
                    super.onCancel();
                    log.d("onCancel ");
                    notifyCancel();
                }

                @Override
                public void onProgress(int bytesWritten, int totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    log.d("onProgress: bytesWritten " + bytesWritten + "  totalSize::"+ totalSize + " fileSize:" +file.length());
                    // Reports of fewer bytes than already recorded are ignored, so progress never
                    // moves backwards. With 4096 recorded, a later report of 2048 changes nothing.
                    if(bytesWritten >= progress) {
                        maxSize = totalSize;
                        progress = bytesWritten;
                        model.maxSize = totalSize;
                        model.uploadSize = bytesWritten;
                        notifyUpdate(bytesWritten, totalSize);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    log.d("onFinish: " + model.attachmentFile);
                    model.uploadFinish = true;
                    // uploadFinish is set in both cases; isFailed is set only when the outcome
                    // fields show no success.
                    if(isSuccess){
                        notifySuccess();
                    }else{
                        model.isFailed = true;
                        notifyFailed(errCode,errMsg);
                    }

                }
            });
        } catch (FileNotFoundException e) {
            log.e("uploadFile: file not found " + model.attachmentFile);
            // A missing file is reported at once with the JSON_PARSE_ERROR code and its message.
            // No handler callbacks run in this case, so notifyStart is never called for it.
            model.uploadFinish = true;
            model.isFailed = true;
            notifyFailed(ResultCodeConstant.JSON_PARSE_ERROR, AlvedexValidate.getFailureMsg(mContext, ResultCodeConstant.JSON_PARSE_ERROR));
        }
    }

    long progress;
    long maxSize;
    @Override
    public long getProgress() {
        return progress;
    }

    @Override
    public long getTotal() {
        return maxSize;
    }
}
