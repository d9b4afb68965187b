/*
 * Runs one instant-messaging file transfer per instance and writes each step of it back into the
 * stored file message. A transfer starts in onStart, which either asks the file service to copy a
 * file already on the server or uploads the local file, after resolving the recipient to a group
 * or user uuid. The request callbacks only record the outcome; onFinish then persists it through
 * updateDBStatus, resends the stored message on success, and posts a MessageEvent. All instances
 * share one static waiting queue and one static transferring list, which stopTransfer scans to
 * stop every upload aimed at one group.
 */
package com.brivazo.tt.file;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alvedex.android.libs.file.filetransfer.BaseFileTransfer;
import com.alvedex.android.libs.file.filetransfer.IFileTransfer;
import com.alvedex.android.libs.http.file.RetryFileService;
import com.alvedex.android.libs.http.file.ServerFile;
import com.alvedex.android.libs.http.interfaces.ICallbackBase;
import com.alvedex.android.libs.http.interfaces.IDataRequestHandle;
import com.alvedex.android.libs.http.interfaces.IProgressCallback;
import com.alvedex.android.libs.util.Logger;
import com.alvedex.android.workflow.http.interfaces.IOAModel;
import com.alvedex.android.workflow.http.model.OARetryModel;
import com.brivazo.tt.DB.DBInterface;
import com.brivazo.tt.DB.entity.GroupEntity;
import com.brivazo.tt.DB.entity.UserEntity;
import com.brivazo.tt.config.DBConstant;
import com.brivazo.tt.config.MessageConstant;
import com.brivazo.tt.imservice.entity.FileContentEntity;
import com.brivazo.tt.imservice.entity.FileMessage;
import com.brivazo.tt.imservice.event.MessageEvent;
import com.brivazo.tt.imservice.manager.IMContactManager;
import com.brivazo.tt.imservice.manager.IMGroupManager;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.imservice.manager.IMMessageManager;
import com.brivazo.tt.imservice.manager.IMTimeManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Each instance wraps a single IMFileEntity whose FileMessage must be present at construction,
 * because mFileMessage is read from it at once and used by forwordFile and uploadFile2 without a
 * null check.
 */
public class IMFileUploader extends BaseFileTransfer<IMFileEntity> {
    private Logger logger = Logger.getLogger(IMFileUploader.class);

    private IMMessageManager messageManager;
    DBInterface dbInterface = DBInterface.instance();
    /**
     * Mirrors the last status passed to updateDBStatus, so onStart can tell that a transfer is
     * already running.
     */
    int mStatus = IFileTransfer.STATUS_NONE;
    IMFileEntity mImFile;
    FileMessage mFileMessage;
    Context mContext;
    /**
     * Set only by uploadFile and uploadFile2; forwordFile keeps no handle, so for a copy, stop()
     * runs only super.stop().
     */
    IDataRequestHandle mRequestHandle;
    /**
     * maxSize and progress are written by the progress callbacks and read by getTotal and
     * getProgress; both stay 0 until the first progress update.
     */
    long maxSize;
    long progress;

    public IMFileUploader(Context context, IMFileEntity attachFile) {
        super(attachFile);
        mContext = context;
        messageManager = IMMessageManager.instance();
        mImFile = mFile;
        mFileMessage = mImFile.getFileMessage();
    }

    /**
     * Static, so every uploader in the process shares the same queue and list, which the base
     * class gets through getWaitingQueue and getTransferingList.
     */
    public static LinkedBlockingQueue<IFileTransfer> WAITING_QUEUE = new LinkedBlockingQueue<>();
    public static List<IFileTransfer> TRANSFERING_LIST = Collections.synchronizedList(new ArrayList<IFileTransfer>());

    /**
     * Stops every running or waiting transfer whose message is a group file message addressed to
     * groupId; user file messages are never touched here.
     */
    public static void stopTransfer(int groupId) {
        // Copying both collections first means the loop never iterates the live shared collections
        // while stop() runs on their members.
        List<IFileTransfer> tempList = new ArrayList<>();
        tempList.addAll(TRANSFERING_LIST);
        Iterator<IFileTransfer> iterator = WAITING_QUEUE.iterator();
        while (iterator.hasNext())
            tempList.add(iterator.next());

        for (IFileTransfer temp : tempList) {
            // Every entry in the shared collections must be an IMFileUploader, or this cast throws
            // ClassCastException.
            IMFileUploader uploader = (IMFileUploader) temp;
            IMFileEntity imFile = uploader.getFile();
            FileMessage message = imFile.getFileMessage();

            // 19: group file message
            if (message.getMsgType() == DBConstant.MSG_TYPE_GROUP_FILE) {
                if (message.getToId() == groupId)
                    uploader.stop();
            }
        }
    }

    @Override
    protected void onReady() {
        // Recording READY puts the message into the manager's uploading list and marks it as
        // sending before the transfer begins.
        super.onReady();
        updateDBStatus(IFileTransfer.STATUS_READY);
    }

    @Override
    public void onStart() {
        // A second start on a running transfer returns here without a new request or a second
        // start notification.
        if (mStatus == IFileTransfer.STATUS_START)
            return;
        // The START status is stored before listeners are notified, so they see the message
        // already marked as sending.
        updateDBStatus(IFileTransfer.STATUS_START);
        notifyStart();

        IMFileEntity imFileEntity = mFile;
        FileMessage fileMessage = imFileEntity.getFileMessage();
        FileContentEntity contentEntity = fileMessage.getContentEntity();
        // status 2: the file is already on the server, so copy it instead of uploading
        if (contentEntity.status == 2) {
            forwordFile(imFileEntity);
        } else {
            uploadFile2(imFileEntity);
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
        logger.d("stop");
        if (mRequestHandle != null)
            mRequestHandle.cancel();
    }

    /**
     * Finishes at once as if a copy had succeeded, reusing imFile.fileId without any request.
     */
    void forwordFileTest(final IMFileEntity imFile) {
        logger.d("forwordFileTest: " + imFile.getFileName());
        notifyStart();
        // The server time is scaled by 1000 in long arithmetic, as in the real copy path;
        // imFile.fileId is stored unchanged.
        long createTime = IMTimeManager.instance().getServerTime() * 1000L;
        updateDBStatus(IFileTransfer.STATUS_SUCCESS, imFile.fileId, createTime);
        sendMessage();
        notifySuccess();

        MessageEvent event = new MessageEvent();
        event.setEvent(MessageEvent.Event.HANDLER_FILE_UPLOAD_SUCCESS);
        event.setMessageEntity(mFileMessage);
        EventBus.getDefault().post(event);
    }

    private void forwordFile(final IMFileEntity imFile) {
        logger.d("forwordFile: " + imFile.getFileName());
        // Exactly one of toUserId and groupId is set below, and the other stays null in the copy
        // request.
        String fileClass, toUserId = null, groupId = null;
        if (mFileMessage.getMsgType() == DBConstant.MSG_TYPE_GROUP_FILE) {
            fileClass = "group";
            GroupEntity groupEntity = IMGroupManager.instance().findGroup(mFileMessage.getToId());
            // On a lookup failure the failed status is saved before returning.
            if (groupEntity == null) {
                updateDBStatus(IFileTransfer.STATUS_FAILED);
                notifyFailed(-3, "找不到群组");
                logger.e("找不到群组 " + mFileMessage.getToId());
                return;
            } else {
                groupId = groupEntity.getGroupUuid();
            }
        } else {
            fileClass = "user";
            UserEntity userEntity = IMContactManager.instance().findContact(mFileMessage.getToId());
            if (userEntity == null) {
                updateDBStatus(IFileTransfer.STATUS_FAILED);
                notifyFailed(-3, "找不到用户");
                logger.e("找不到用户 " + mFileMessage.getToId());
                return;
            } else {
                toUserId = userEntity.getUserUuid();
            }
        }

        // The logged-in user's uuid is sent as the owner, and imFile.getFileId() names the
        // existing server file to copy.
        String curUserId = IMLoginManager.instance().getLoginUuid();
        RetryFileService.getInstance(mContext).copy(curUserId, imFile.getFileId(),
                toUserId, groupId, null, "IM", fileClass,
                new ICallbackBase<ServerFile>() {
                    // The callback fields carry the outcome from onSuccess or onFailed to
                    // onFinish, which is the single place that reports the result.
                    boolean isSuccess = false;
                    int errCode;
                    String errMsg;

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {
                        // If neither onSuccess nor onFailed ran, isSuccess stays false and the
                        // failure branch reports errCode 0 with a null message.
                        if (isSuccess) {
                            // The multiplier is long, so a server time of 1,700,000,000 becomes
                            // 1,700,000,000,000 without int overflow.
                            long createTime = IMTimeManager.instance().getServerTime() * 1000L;
                            // The row is written first because sendMessage reloads the message
                            // from the database, so the resent message carries the new fileId.
                            updateDBStatus(IFileTransfer.STATUS_SUCCESS, imFile.fileId, createTime);
                            sendMessage();
                            notifySuccess();

                            MessageEvent event = new MessageEvent();
                            event.setEvent(MessageEvent.Event.HANDLER_FILE_UPLOAD_SUCCESS);
                            event.setMessageEntity(mFileMessage);
                            EventBus.getDefault().post(event);

                        } else {
                            updateDBStatus(IFileTransfer.STATUS_FAILED);
                            notifyFailed(errCode, errMsg);

                            MessageEvent event = new MessageEvent();
                            event.setEvent(MessageEvent.Event.HANDLER_FILE_UPLOAD_FAILED);
                            event.setMessageEntity(mFileMessage);
                            EventBus.getDefault().post(event);
                        }
                    }

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onSuccess(ServerFile serverFile) {
                        // The copy gets its own server id, which replaces the source id on imFile
                        // before onFinish stores it.
                        String fileId = serverFile.getFileId();
                        logger.d("onSuccess  errCode:" + fileId);
                        isSuccess = true;
                        imFile.setFileId(fileId);
                    }

                    @Override
                    public void onSuccess(ServerFile serverFile, int errCode, boolean ifLastPage) {

                    }

                    @Override
                    public void onFailed(int errCode, String errMsg) {
                        logger.d("onFailure  errCode:" + errCode + "  errMsg:" + errMsg);
                        isSuccess = false;
                        // Plain errCode and errMsg here are the parameters; the this. prefix is
                        // needed to reach the callback's fields.
                        this.errCode = errCode;
                        this.errMsg = errMsg;
                    }
                });
    }

    public void uploadFile(final IMFileEntity attachFile) {
        IOAModel ioaModel = OARetryModel.getInstance(mContext);
        // Unlike uploadFile2, this request names no recipient or owner; it sends only the local
        // path, name, type and a size-limit key.
        mRequestHandle = ioaModel.uploadFile(attachFile.getLocalPath(), attachFile.fileName, attachFile.fileType, "WORKFLOW_LIMIT_SIZE",
                new IProgressCallback<String>() {
                    boolean isSuccess = false;
                    int errCode;
                    String errMsg;

                    @Override
                    public void onProgressUpdate(long vlaue, long max) {
                        // Each update also goes to the base class through notifyUpdate; for
                        // example, 512 of 2048 is stored as progress 512 and total 2048.
                        maxSize = max;
                        progress = vlaue;
                        notifyUpdate(vlaue, max);
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {
                        if (isSuccess) {
                            // The same order as in the copy path: store the new fileId and time,
                            // resend the stored message, then notify and post the event.
                            long createTime = IMTimeManager.instance().getServerTime() * 1000L;
                            updateDBStatus(IFileTransfer.STATUS_SUCCESS, attachFile.fileId, createTime);
                            sendMessage();
                            notifySuccess();

                            MessageEvent event = new MessageEvent();
                            event.setEvent(MessageEvent.Event.HANDLER_FILE_UPLOAD_SUCCESS);
                            event.setMessageEntity(mFileMessage);
                            EventBus.getDefault().post(event);

                        } else {
                            updateDBStatus(IFileTransfer.STATUS_FAILED);
                            notifyFailed(errCode, errMsg);

                            MessageEvent event = new MessageEvent();
                            event.setEvent(MessageEvent.Event.HANDLER_FILE_UPLOAD_FAILED);
                            event.setMessageEntity(mFileMessage);
                            EventBus.getDefault().post(event);
                        }
                    }

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onSuccess(String fileId) {
                        // Here the service returns the new file id as a plain string instead of a
                        // ServerFile.
                        isSuccess = true;
                        attachFile.setFileId(fileId);
                    }

                    @Override
                    public void onSuccess(String serverFile, int errCode, boolean ifLastPage) {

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
                        // A cancelled request ends as CANCEL in the database but still posts the
                        // upload-failed event, and notifyCancel runs instead of notifyFailed.
                        updateDBStatus(IFileTransfer.STATUS_CANCEL);

                        MessageEvent event = new MessageEvent();
                        event.setEvent(MessageEvent.Event.HANDLER_FILE_UPLOAD_FAILED);
                        event.setMessageEntity(mFileMessage);
                        EventBus.getDefault().post(event);

                        logger.e("onCancel");
                        notifyCancel();
                    }
                }
        );
    }


    /**
     * Uploads the local file for the resolved recipient. The failure rules match forwordFile: a
     * lookup failure saves the failed status and returns.
     */
    public void uploadFile2(final IMFileEntity attachFile) {
        // Recipient resolution matches forwordFile: a group message uses the group uuid, any other
        // type uses the contact's user uuid.
        String fileClass, toUserId = null, groupId = null;
        if (mFileMessage.getMsgType() == DBConstant.MSG_TYPE_GROUP_FILE) {
            fileClass = "group";
            GroupEntity groupEntity = IMGroupManager.instance().findGroup(mFileMessage.getToId());
            if (groupEntity == null) {
                updateDBStatus(IFileTransfer.STATUS_FAILED);
                notifyFailed(-3, "找不到群组");
                logger.e("找不到群组 " + mFileMessage.getToId());
                return;
            } else {
                groupId = groupEntity.getGroupUuid();
            }
        } else {
            fileClass = "user";
            UserEntity userEntity = IMContactManager.instance().findContact(mFileMessage.getToId());
            if (userEntity == null) {
                updateDBStatus(IFileTransfer.STATUS_FAILED);
                notifyFailed(-3, "找不到用户");
                logger.e("找不到用户 " + mFileMessage.getToId());
                return;
            } else {
                toUserId = userEntity.getUserUuid();
            }
        }

        String curUserId = IMLoginManager.instance().getLoginUuid();

        // The handle is kept so stop() can cancel this upload while it runs.
        mRequestHandle = RetryFileService.getInstance(mContext).upload(curUserId, attachFile.getLocalPath(), attachFile.getFileName(), attachFile.getFileType(),
                attachFile.getSize(), toUserId, groupId, null, "IM", fileClass,
                new IProgressCallback<ServerFile>() {
                    boolean isSuccess = false;
                    int errCode;
                    String errMsg;
                    // Unlike the other paths, the stored creation time comes from the server's
                    // reply, not from the local server-time clock.
                    long createTime;

                    @Override
                    public void onProgressUpdate(long vlaue, long max) {
                        maxSize = max;
                        progress = vlaue;
                        notifyUpdate(vlaue, max);
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {
                        if (isSuccess) {
                            // createTime holds the value set in onSuccess; if onSuccess never ran,
                            // isSuccess is false and this branch is skipped.
                            updateDBStatus(IFileTransfer.STATUS_SUCCESS, attachFile.fileId, createTime);
                            notifySuccess();

                            MessageEvent event = new MessageEvent();
                            event.setEvent(MessageEvent.Event.HANDLER_FILE_UPLOAD_SUCCESS);
                            event.setMessageEntity(mFileMessage);
                            EventBus.getDefault().post(event);

                            // Here the message is resent last, after listeners have been notified
                            // and the success event posted.
                            sendMessage();
                        } else {
                            updateDBStatus(IFileTransfer.STATUS_FAILED);
                            notifyFailed(errCode, errMsg);

                            MessageEvent event = new MessageEvent();
                            event.setEvent(MessageEvent.Event.HANDLER_FILE_UPLOAD_FAILED);
                            event.setMessageEntity(mFileMessage);
                            EventBus.getDefault().post(event);
                        }
                    }

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onSuccess(ServerFile serverFile, int errCode, boolean ifLastPage) {

                    }

                    @Override
                    public void onSuccess(ServerFile serverFile) {
                        String fileId = serverFile.getFileId();
                        logger.d("onSuccess:" + fileId);
                        isSuccess = true;
                        attachFile.setFileId(fileId);
                        // Whatever the server returns is stored as is, except -1, which
                        // updateDBStatus treats as "no time" and skips.
                        createTime = serverFile.getCreateTime();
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
                        // This path logs at debug level, but otherwise handles cancellation the
                        // same way as uploadFile.
                        updateDBStatus(IFileTransfer.STATUS_CANCEL);

                        MessageEvent event = new MessageEvent();
                        event.setEvent(MessageEvent.Event.HANDLER_FILE_UPLOAD_FAILED);
                        event.setMessageEntity(mFileMessage);
                        EventBus.getDefault().post(event);

                        logger.d("onCancel");
                        notifyCancel();
                    }
                });
    }

    @Override
    public long getProgress() {
        // Reports the last byte count from a progress callback, so it stays 0 for a copy, which
        // sends no progress.
        return progress;
    }

    @Override
    public long getTotal() {
        return maxSize;
    }

    private void sendMessage() {
        // The message is reloaded by its database id so the resend uses the row that
        // updateDBStatus has just written; if no row is found, nothing is sent.
        FileMessage updateMessage = (FileMessage) dbInterface.getMessageById(mFile.getMsgDbId());
        if (updateMessage != null)
            messageManager.sendMessage(updateMessage);
    }


    /**
     * Passes null and -1 so that only the status changes and the stored fileId and create_time
     * stay as they are.
     */
    private void updateDBStatus(int handlerStatus) {
        updateDBStatus(handlerStatus, null, -1L);
    }

    private void updateDBStatus(int handlerStatus, String fileId, long createTime) {
        logger.d("----> createTime : %d", createTime);
        // mStatus is updated even when the entity has no message, so onStart's guard follows every
        // call.
        mStatus = handlerStatus;
        FileMessage message = mFile.getFileMessage();

        if (message != null) {
            FileContentEntity contentEntity = message.getContentEntity();
            contentEntity.fileStstus = handlerStatus;

            // For example, (STATUS_FAILED, null, -1) changes only fileStstus, while a success call
            // also sets fileId and create_time.
            if (fileId != null)
                contentEntity.fileId = fileId;
            if (createTime != -1)
                contentEntity.create_time = createTime;

            message.setContentEntity(contentEntity);

            switch (handlerStatus) {
                // waiting / running: keep the message in the uploading list, mark it unsent
                case IFileTransfer.STATUS_READY:
                case IFileTransfer.STATUS_START:
                    // The message id is the key in the manager's uploading list, so the later
                    // removal must use the same id.
                    messageManager.putUploadingFileMessage(message.getId(), message);
                    message.setStatus(MessageConstant.MSG_SENDING);
                    break;
                // cancelled / failed: mark the message as failed
                case IFileTransfer.STATUS_CANCEL:
                case IFileTransfer.STATUS_FAILED:
                    messageManager.removeUploadingFileMessage(message.getId());
                    message.setStatus(MessageConstant.MSG_FAILURE);
                    break;
                // success
                case IFileTransfer.STATUS_SUCCESS:
                    messageManager.removeUploadingFileMessage(message.getId());
                    // On success the message status itself is not changed here.
                    contentEntity.sourceFileId = "";
                    break;
                default:
                    break;
            }
            // The message is written for every status, including ones the switch ignores, such as
            // STATUS_NONE.
            dbInterface.insertOrUpdateMessage(message);
        }
    }
}
