/*
 * Downloads the file attached to an IM file message and keeps that message's stored file status in
 * step with the transfer. The static WAITING_QUEUE and TRANSFERING_LIST are shared by every
 * downloader and handed to BaseFileTransfer through getWaitingQueue and getTransferingList.
 * onStart launches downloadFile2, which asks RetryFileService for the file and keeps the returned
 * handle so stop can cancel it. The progress callback records success or failure as it goes, and
 * onFinish then writes the final status into the message row, notifies transfer listeners and
 * posts a MessageEvent on EventBus. Failed and cancelled downloads delete the local file on an IO
 * thread.
 */
package com.brivazo.tt.file;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alvedex.android.libs.file.filetransfer.BaseFileTransfer;
import com.alvedex.android.libs.file.filetransfer.IFileTransfer;
import com.alvedex.android.libs.http.file.RetryFileService;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.http.interfaces.IProgressCallback;
import com.alvedex.android.libs.util.FileUtil;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.alvedex.android.workflow.http.model.OARetryModel;
import com.brivazo.tt.DB.DBInterface;
import com.brivazo.tt.DB.entity.MessageEntity;
import com.brivazo.tt.R;
import com.brivazo.tt.config.DBConstant;
import com.brivazo.tt.config.MessageConstant;
import com.brivazo.tt.imservice.entity.FileContentEntity;
import com.brivazo.tt.imservice.entity.FileMessage;
import com.brivazo.tt.imservice.entity.FileStatusMessage;
import com.brivazo.tt.imservice.event.MessageEvent;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.imservice.manager.IMMessageManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class IMFileDownloader extends BaseFileTransfer<IMFileEntity> {

    /** 等待队列 */
    public static LinkedBlockingQueue<IFileTransfer> WAITING_QUEUE = new LinkedBlockingQueue<>();
    /** 正在传输的列表 */
    public static List<IFileTransfer> TRANSFERING_LIST = Collections.synchronizedList(new ArrayList<IFileTransfer>());

    /**
     * Set by downloadFile2 and used by stop to cancel. It stays null until a download has been
     * launched, which is why stop checks it first.
     */
    IDataRequestHandle mRequestHandle;

    private Logger logger = Logger.getLogger(IMFileDownloader.class);

    DBInterface dbInterface = DBInterface.instance();
    /**
     * maxSize and progress are written only by onProgressUpdate and read through getTotal and
     * getProgress. Both stay 0 until the first progress callback arrives.
     */
    long maxSize;
    long progress;
    /**
     * onStart compares against this value and returns without downloading when it equals
     * STATUS_START.
     */
    int mStatus = IFileTransfer.STATUS_NONE;//默认无任何文件操作状态

    Context mContext;

    public IMFileDownloader(Context context, IMFileEntity file) {
        super(file);
        mContext = context;
    }

    /**
     * Stops every group-file download addressed to targetId, whether it is running or still
     * waiting. For example, targetId 12 stops each transfer whose message has type
     * MSG_TYPE_GROUP_FILE and toId 12. Both shared collections are first copied into one local
     * list, so the loop never walks the shared collections while stop() runs.
     */
    public static void stopTransfer(int targetId) {
        List<IFileTransfer> groupTransfer = new ArrayList<>();
        groupTransfer.addAll(TRANSFERING_LIST);
        for (IFileTransfer transfer : WAITING_QUEUE) {
            groupTransfer.add(transfer);
        }

        for (IFileTransfer transfer : groupTransfer) {
            // Every entry is expected to be an IMFileDownloader. Any other IFileTransfer in these
            // collections would throw ClassCastException here.
            IMFileDownloader downloader = (IMFileDownloader) transfer;
            IMFileEntity file = downloader.getFile();
            FileMessage fileMessage = file.getFileMessage();
            if (fileMessage.getMsgType() == DBConstant.MSG_TYPE_GROUP_FILE && fileMessage.getToId() == targetId) {
                downloader.stop();
            }
        }
    }

    @Override
    public void onStart() {
        if(mStatus == IFileTransfer.STATUS_START){
            return;
        }
        downloadFile2(mFile);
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
        // Base-class stop runs first. The network request is cancelled afterwards, and only if one
        // was started.
        super.stop();
        logger.d("stop");
        if(mRequestHandle != null){
            mRequestHandle.cancel();
        }
    }


    /**
     * The callback's isSuccess, errCode and errMsg fields belong to the anonymous callback, so
     * each launch starts with fresh state. The current login uuid is passed as the user id.
     */
    private void downloadFile2(final IMFileEntity attachFile) {
        String curUserId=IMLoginManager.instance().getLoginUuid();
        mRequestHandle = RetryFileService.getInstance(mContext).download(curUserId,attachFile.getLocalPath(),attachFile.getFileName(), attachFile.getFileId(), new IProgressCallback<Void>() {
            // Starts false, so a finish that arrives without any onSuccess counts as a failure.
            boolean isSuccess = false;
            int errCode;
            String errMsg;
            @Override
            public void onStart() {
                // The message row is marked STATUS_START before listeners hear of the start, so
                // anything reacting to notifyStart already sees the new status.
                updateDBStatus(IFileTransfer.STATUS_START);
                notifyStart();
            }

            @Override
            public void onSuccess(Void result) {
                isSuccess = true;
                logger.d("onSuccess: result");
            }

            @Override
            public void onSuccess(Void result, int curPage, boolean isLastPage) {

            }

            @Override
            public void onSuccess() {
                isSuccess = true;
                logger.d("onSuccess");
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                logger.e("onFailure  errCode:" + errCode + "  errMsg:" + errMsg);
                // Failure is only recorded here. The FAILED status, notifyFailed and the EventBus
                // event are all left to onFinish.
                isSuccess = false;
                this.errCode=errCode;
                this.errMsg=errMsg;
                //下载失败删除
                deleteFile(attachFile.localPath);
            }

            @Override
            public void onProgressUpdate(long currentSize,long totalSize) {
                // Example: currentSize 512 and totalSize 2048 make getProgress return 512 and
                // getTotal return 2048 until the next update.
                maxSize = totalSize;
                progress = currentSize;
                notifyUpdate(currentSize, totalSize);
            }

            @Override
            public void onCancel(){
                logger.d("onCancel" + "  "+ attachFile.getLocalPath());
                deleteFile(attachFile.localPath);
                // Cancellation is stored as STATUS_CANCEL, but it is posted with the same
                // HANDLER_FILE_DOWNLOAD_FAILED event that is used for failures.
                FileMessage messageEntity = updateDBStatus(IFileTransfer.STATUS_CANCEL);
                notifyCancel();
                if (null != messageEntity)
                    triggerEvent(MessageEvent.Event.HANDLER_FILE_DOWNLOAD_FAILED, messageEntity);
            }


            @Override
            public void onFinish() {
                logger.d("onFinish" + "" + ": "+attachFile.getLocalPath());
                // The single place where the final outcome is decided, based on whether any
                // onSuccess ran before the finish.
                if (isSuccess) {
                    FileMessage messageEntity = updateDBStatus(IFileTransfer.STATUS_SUCCESS);

                    notifySuccess();
                    if (null != messageEntity) {
                        // The event and the status reply to the sender both need the reloaded
                        // message, so neither happens if the row was not found.
                        triggerEvent(MessageEvent.Event.HANDLER_FILE_DOWNLOAD_SUCCESS, messageEntity);
                        //给对方发消息
                        sentFileStatusMsg(messageEntity);
                    }
                } else {
                    FileMessage messageEntity = updateDBStatus(IFileTransfer.STATUS_FAILED);
                    // Listeners receive the server's errCode together with a fixed localized text
                    // rather than errMsg.
                    notifyFailed(errCode, mContext.getString(R.string.lib_msg_file_download_failed));
                    if (null != messageEntity)
                        triggerEvent(MessageEvent.Event.HANDLER_FILE_DOWNLOAD_FAILED, messageEntity);
                }
            }
        });
    }


    /**
     * Same flow as downloadFile2, but it goes through IOAModel.downloadFile with no user id and
     * with a String result type.
     */
    private void downloadFile(final IMFileEntity attachFile) {
        IOAModel ioaModel= OARetryModel.getInstance(mContext);
        mRequestHandle = ioaModel.downloadFile( attachFile.getLocalPath(), attachFile.fileName,attachFile.fileId, new IProgressCallback<String>() {
            boolean isSuccess = false;
            int errCode;
            String errMsg;
            @Override
            public void onStart() {
                updateDBStatus(IFileTransfer.STATUS_START);
                notifyStart();
            }

            @Override
            public void onSuccess(String result) {
                isSuccess = true;
                logger.d("onSuccess:");
            }

            @Override
            public void onSuccess(String result, int curPage, boolean isLastPage) {

            }

            @Override
            public void onSuccess() {
                isSuccess = true;
                logger.d("onSuccess  " + attachFile.getLocalPath());
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                logger.e("onFailure  errCode:" + errCode + "  errMsg:" + errMsg);
                isSuccess = false;
                this.errCode=errCode;
                this.errMsg=errMsg;
                //下载失败删除
                deleteFile(attachFile.localPath);
            }

            @Override
            public void onProgressUpdate(long currentSize,long totalSize) {
                maxSize = totalSize;
                progress = currentSize;
                notifyUpdate(currentSize, totalSize);
            }

            @Override
            public void onCancel(){
                logger.d("onCancel" + "  "+ attachFile.getLocalPath());
                deleteFile(attachFile.localPath);
                FileMessage messageEntity = updateDBStatus(IFileTransfer.STATUS_CANCEL);
                notifyCancel();
                if (null != messageEntity)
                    triggerEvent(MessageEvent.Event.HANDLER_FILE_DOWNLOAD_FAILED, messageEntity);
            }


            @Override
            public void onFinish() {
                logger.d("onFinish" + "" + ": "+attachFile.getLocalPath());
                if (isSuccess) {
                    FileMessage messageEntity = updateDBStatus(IFileTransfer.STATUS_SUCCESS);

                    notifySuccess();
                    if (null != messageEntity) {
                        triggerEvent(MessageEvent.Event.HANDLER_FILE_DOWNLOAD_SUCCESS, messageEntity);
                        //给对方发消息
                        sentFileStatusMsg(messageEntity);
                    }
                } else {
                    FileMessage messageEntity = updateDBStatus(IFileTransfer.STATUS_FAILED);
                    notifyFailed(errCode, mContext.getString(R.string.lib_msg_file_download_failed));
                    if (null != messageEntity)
                        triggerEvent(MessageEvent.Event.HANDLER_FILE_DOWNLOAD_FAILED, messageEntity);
                }
            }
        });
    }

    /**
     * The delete runs on Schedulers.io() and the success log runs on the main thread. Exceptions
     * are caught and logged, so onNext, and with it the success log, is emitted only when
     * FileUtil.delete returns normally.
     */
    private void deleteFile(final String filePath){
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    File file = new File(filePath);
                    FileUtil.delete(file);
                    subscriber.onNext(filePath);
                }catch (Exception e){
                    logger.e("deleteFile fail ! filePath : %s",filePath);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                logger.d("deleteFile success ! filePath : %s",s);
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

    /**
     * Reloads the message from the database by mFile's message db id. It overwrites localFilePath
     * and fileStstus with the current path and the given status, then writes the message back. It
     * returns null when no row exists, and callers then skip their EventBus events.
     */
    private FileMessage updateDBStatus(int status) {
        FileMessage messageEntity = (FileMessage) dbInterface.getMessageById(mFile.getMsgDbId());
        if (messageEntity != null) {
            FileContentEntity contentEntity = messageEntity.getContentEntity();
            contentEntity.localFilePath = mFile.getLocalPath();
            contentEntity.fileStstus = status;
            messageEntity.setContentEntity(contentEntity);
            dbInterface.insertOrUpdateMessage(messageEntity);
        }
        return messageEntity;
    }

    /**
     * Sends a file-status message back to the original sender. This happens only when the message
     * status is MSG_SUCCESS, the sender is not the logged-in user, the type is not a group file
     * and msgFlag is not greater than 0. The content is built from file_path, fileId and the
     * message id, and it uses the message's session type.
     */
    public void sentFileStatusMsg(FileMessage fileEntity) {
        if (fileEntity == null)
            return;
        if (fileEntity.getStatus() == MessageConstant.MSG_SUCCESS) {
            int selfId = IMLoginManager.instance().getLoginId();
            if (selfId == fileEntity.getFromId())
                return;
            int type = fileEntity.getMsgType();
            if (type == DBConstant.MSG_TYPE_GROUP_FILE)
                return;
            if (fileEntity.getMsgFlag() > 0)
                return;
            FileContentEntity contentEntity = fileEntity.getContentEntity();
            String content = FileStatusMessage.buildForSendContent(contentEntity.file_path,contentEntity.fileId,fileEntity.getMsgId());
            FileStatusMessage msg = FileStatusMessage.buildForSend(content, selfId, fileEntity.getFromId(),fileEntity.getSessionType());
            IMMessageManager.instance().sendFileStatusMsg(msg);
        }
    }

    /**
     * Subscribers on the default EventBus receive both the event kind and the message it concerns.
     */
    private void triggerEvent(MessageEvent.Event event, MessageEntity mFileMessage) {
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.setEvent(event);
        messageEvent.setMessageEntity(mFileMessage);
        EventBus.getDefault().post(messageEvent);
    }
}
