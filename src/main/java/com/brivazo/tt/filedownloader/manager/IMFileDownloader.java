/*
 * Downloads one file from a file server into a local directory, chunk by chunk, and keeps the
 * stored message record in step with the outcome. The constructor resolves the target under the
 * entity's local path and marks the transfer done if a file of the full size is already there.
 * start creates a FileSocketManager whose connect callbacks report start or failure. Login,
 * pull-data and state requests go over that manager, and login and pull-data replies are parsed
 * from a CodedInputStream. Each chunk is written at its offset through one RandomAccessFile that
 * stays open across chunks. stop marks the transfer cancelled at once and finishes 500 ms later
 * unless a newer start or stop has come in.
 */
package com.brivazo.tt.filedownloader.manager;

import android.os.Handler;

import com.google.protobuf.CodedInputStream;
import com.brivazo.tt.DB.DBInterface;
import com.brivazo.tt.config.DBConstant;
import com.brivazo.tt.filedownloader.FileEntity;
import com.brivazo.tt.filedownloader.FileStatus;
import com.brivazo.tt.filedownloader.callback.FilePacketlistener;
import com.brivazo.tt.filedownloader.callback.IFileConnectListener;
import com.brivazo.tt.filetransfer.BaseFileTransfer;
import com.brivazo.tt.filetransfer.FileModel;
import com.brivazo.tt.imservice.entity.FileContentEntity;
import com.brivazo.tt.imservice.entity.FileMessage;
import com.brivazo.tt.imservice.manager.IMLoginManager;
import com.brivazo.tt.protobuf.IMBaseDefine;
import com.brivazo.tt.protobuf.IMFile;
import com.alvedex.android.libs.util.FileUtil;
import com.alvedex.android.libs.util.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class IMFileDownloader extends BaseFileTransfer{



    Logger logger = Logger.getLogger(IMFileDownloader.class);
    DBInterface dbInterface = DBInterface.instance();
    /**
     * Null until startDownloadFile runs, then replaced by a new manager on each start; all
     * requests and disconnects go through it.
     */
    FileSocketManager fileSocketManager =null;

    private String taskId;
    private int loginId;
    private FileEntity fileEntity;
    /**
     * Target path localPath/fileName, set once in the constructor; the constructor, onLoginOk,
     * onRepIMFilePullData and both write methods check again that it resolves inside the local
     * directory.
     */
    File file = null;
    /**
     * Only writeFileTYTT opens these two streams, and only closeOutputStreamTTTT closes them.
     */
    private FileOutputStream fileOutputStream = null;
    private BufferedOutputStream bufferedOutputStream = null;
    /**
     * Progress returned by getProgress: the existing file's length at construction, then the end
     * offset of each successful random write.
     */
    private long fileDownloadSize = 0L;
    /**
     * Opened by the first writeRandomFile and reused for later chunks until closeRandomAccessFile
     * sets it to null.
     */
    private RandomAccessFile randomAccessFile = null;
    /**
     * Incremented by start and stop; a delayed stop task compares its copy with the current value
     * on the Handler thread, outside the lock, which is why the field is volatile.
     */
    private volatile int stopSeq = 0;

    public IMFileDownloader(FileModel fileEntityParam) {
        super(fileEntityParam);
        fileEntity = (FileEntity)fileEntityParam;
        String absPath = fileEntityParam.getLocalPath()+ File.separator+fileEntityParam.getFileName();
        file = new File(absPath);
        // A path that escapes the local directory fails the transfer before any directory is
        // created.
        if(!isInsideLocalPath(file)){
            mStatus = STATUS_FAILED;
            return;
        }

        FileUtil.createDir(file.getParent());
        // An existing file counts as bytes already downloaded. For example, 300 bytes on disk for
        // a 1000-byte entity gives STATUS_NONE with progress 300.
        if(file.exists()){
            long fileLength = FileUtil.getFileLen(file);
            fileDownloadSize = fileLength;
            if(fileLength == fileEntityParam.getSize()){
                // the whole file is already on disk
                mStatus = STATUS_SUCCESS;
            }else{
                mStatus = STATUS_NONE;
            }
        }else{
            mStatus = STATUS_NONE;

        }
    }

    // initSocketManger
    public void startDownloadFile(){
        // 连接已经有的情况下
        if(null != fileSocketManager){
            // The previous manager's listener is cleared before the new manager replaces it, so
            // only the new manager holds the callbacks below.
            fileSocketManager.setFileConnectListener(null);
        }
        // A new manager is made on every start; a stop issued earlier keeps its own reference to
        // the old manager and disconnects that one.
        fileSocketManager = new FileSocketManager();
        fileSocketManager.setFileConnectListener(new IFileConnectListener() {
            @Override
            public void connectSuccess() {
                logger.d("connectSuccess");
                notifyStart();
            }

            @Override
            public void connectFail() {
                logger.d("connectFail");
                failDownloadFile();
            }
        });
        // Ready is reported at once; the connect callbacks above later report start or, through
        // failDownloadFile, failure.
        notifyReady();
    }

    /**
     * Sends the login request through fileSocketManager, so startDownloadFile must run first. The
     * reply is parsed and handed to onRepMsgServerLogin; a failure or timeout fails the download.
     */
    public void reqLoginFileServer(IMBaseDefine.ClientFileRole clientFileRole, int userId, String taskId, String fileId){
        logger.i("login#reqLoginMsgServer");
        IMFile.IMFileLoginReq imFileLoginReq = IMFile.IMFileLoginReq.newBuilder()
                .setFileRole(clientFileRole)
                .setUserId(userId)
                .setTaskId(taskId)
                .setFileId(fileId).build();
        fileSocketManager.sendRequest(imFileLoginReq,
                IMBaseDefine.ServiceID.SID_FILE_VALUE,
                IMBaseDefine.FileCmdID.CID_FILE_LOGIN_REQ_VALUE,
                new FilePacketlistener() {
                    @Override
                    public void onSuccess(Object response) {
                        logger.d("login success");
                        // 成功则直接进入
                        try {
                            IMFile.IMFileLoginRsp imFileLoginRsp = IMFile.IMFileLoginRsp.parseFrom((CodedInputStream) response);
                            onRepMsgServerLogin(imFileLoginRsp);
                        } catch (IOException e) {
                            failDownloadFile();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFaild() {
                        logger.d("login onFaild");
                        failDownloadFile();
                    }

                    @Override
                    public void onTimeout() {
                        logger.d("login onTimeout");
                        failDownloadFile();
                    }
                }

        );
    }

    /**
     * A null reply and result code 1 both fail the download, and 0 goes to onLoginOk. Any other
     * code falls to default and changes nothing.
     */
    public void onRepMsgServerLogin(IMFile.IMFileLoginRsp imFileLoginRsp) {
        if (imFileLoginRsp == null) {
            logger.e("login#decode LoginResponse failed");
            failDownloadFile();
            return;
        }

        int resultCode = imFileLoginRsp.getResultCode();
        String taskId = imFileLoginRsp.getTaskId();
        logger.d(" -- resultCode --> " + resultCode);
        switch (resultCode) {
            case 0:
                onLoginOk();
                break;
            case 1:
                logger.e("login#login file server failed, resultCode:%s", resultCode);
                failDownloadFile();
                break;
            default:
                break;
        }
    }

    // after onLoginMsgServerSuccess
    public void onLoginOk() {
        logger.i("login#onFileLoginOk");
        if(!isInsideLocalPath(file)){
            failDownloadFile();
            return;
        }
        // The on-disk length is checked only while no chunk has been written in this session. With
        // a 1000-byte entity, 1000 bytes finishes at once, 1200 deletes the file and fails, and
        // 400 only logs.
        if(null == randomAccessFile){
            // The length is narrowed to int, matching the int offsets that pull requests carry.
            int offset = (int) FileUtil.getFileLen(file);
            if(offset == fileEntity.getSize()){
                finishDownloadFile();
            }else {
                if(offset > fileEntity.getSize()){
                    file.delete();
                    failDownloadFile();
                }
                logger.d(" -offset- "+offset+" ---------------------- fileSize- "+fileEntity.getSize() );

            }
        }

    }


    /**
     * Asks for dataLen bytes starting at offset. The reply is parsed and handled by
     * onRepIMFilePullData; a failure or timeout fails the download.
     */
    public void reqIMFilePullData(String taskId, int userId, IMBaseDefine.FileType transMode, int offset, int dataLen, int basePeerId){
        logger.d(" -offset- "+offset+" -userId- "+userId);
        // Once stop sets STATUS_CANCELLED, this check drops every further chunk request.
        if(mStatus != STATUS_DOWNLOADING){
            logger.d("exit download  mStatus:"+mStatus);
            return;
        }
        IMFile.IMFilePullDataReq imFilePullDataReq = IMFile.IMFilePullDataReq.newBuilder()
                .setTaskId(taskId)
                .setUserId(userId)
                .setTransMode(transMode)
                .setOffset(offset)
                .setDataSize(dataLen)
                .setBasePeerId(basePeerId).build();
        fileSocketManager.sendRequest(imFilePullDataReq,
                IMBaseDefine.ServiceID.SID_FILE_VALUE,
                IMBaseDefine.FileCmdID.CID_FILE_PULL_DATA_REQ_VALUE,
                new FilePacketlistener() {
                    @Override
                    public void onSuccess(Object response) {
                        // 成功则直接进入
                        try {
                            IMFile.IMFilePullDataRsp imFilePullDataRsp = IMFile.IMFilePullDataRsp.parseFrom((CodedInputStream) response);
                            onRepIMFilePullData(imFilePullDataRsp);
                        }catch (IOException e) {
                            failDownloadFile();
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFaild() {
                        failDownloadFile();
                    }
                    @Override
                    public void onTimeout() {
                        failDownloadFile();
                    }
                });
    }

    /**
     * Synchronized, so two replies cannot interleave their writes and completion checks. Each
     * chunk is written at the offset the server sends back, not at a position tracked here.
     */
    public synchronized void onRepIMFilePullData(IMFile.IMFilePullDataRsp imFilePullDataRsp) {
        int resultCode = imFilePullDataRsp.getResultCode();
        String tid = imFilePullDataRsp.getTaskId();
        int usid = imFilePullDataRsp.getUserId();
        int offset = imFilePullDataRsp.getOffset();

        byte[] data = imFilePullDataRsp.getData().toByteArray();

        if(!isInsideLocalPath(file)){
            failDownloadFile();
            return;
        }

        // A nonzero result code fails the download without writing anything.
        if(resultCode == 0){
            // 写入文件
            long fileLength = writeRandomFile(data,offset);

            // nothing was written
            if(fileLength == offset){
                failDownloadFile();
                return;
            }
            logger.e(" -offset- "+fileLength+" -fileName- "+fileEntity.getName()+"---fileSize--->"+fileEntity.getSize());

            // A 1024-byte chunk at offset 4096 returns 5120, so progress reads 5120 of the entity
            // size, and a 5120-byte entity then finishes below. An empty chunk would have returned
            // 4096 and failed above.
            notifyUpdate(fileLength,fileEntity.getSize());

            // Below the size nothing more happens here; the next chunk has to come from another
            // reqIMFilePullData call.
            if(fileLength == fileEntity.getSize()){
                logger.e(" -offset- *******************************" + fileLength + " - " + fileEntity.getSize());
                finishDownloadFile();
                buildFileStatusMsg(FileStatus.CLIENT_FILE_DOWNLOAD_DONE);
            }else if(fileLength > fileEntity.getSize()){
                logger.e(" -offset- ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
                // A result larger than the entity size deletes the file before failing, so no
                // oversized file is left on disk.
                file.delete();
                failDownloadFile();
            }

        }else {
            failDownloadFile();
        }
    }

    /**
     * All three callbacks only log, so sending a state report never changes this transfer's
     * status.
     */
    public void reqIMFileState(String taskId, int userId, IMBaseDefine.ClientFileState state){
        logger.d("file#IMFileState");
        IMFile.IMFileState imFileState = IMFile.IMFileState.newBuilder()
                .setTaskId(taskId)
                .setUserId(userId)
                .setState(state).build();
        fileSocketManager.sendRequest(imFileState,
                IMBaseDefine.ServiceID.SID_FILE_VALUE,
                IMBaseDefine.FileCmdID.CID_FILE_STATE_VALUE,
                new FilePacketlistener() {
                    @Override
                    public void onSuccess(Object response) {
                        logger.d("reqIMFileState onSuccess");
                    }
                    @Override
                    public void onFaild() {
                        logger.d("reqIMFileState onFaild");
                    }
                    @Override
                    public void onTimeout() {
                        logger.d("reqIMFileState onTimeout");
                    }
                });
    }


    // 数据接收区
    public static void receiverIMFileNotify(IMFile.IMFileNotify imFileNotify) {
        // The values are read and discarded. An empty address list is skipped.
        imFileNotify.getFromUserId();
        imFileNotify.getToUserId();
        imFileNotify.getFileName();
        imFileNotify.getFileSize();
        imFileNotify.getTaskId();
        if(imFileNotify.getIpAddrListCount() > 0){
            imFileNotify.getIpAddrList(0);
        }
        imFileNotify.getTransMode();
        imFileNotify.getOfflineReady();
    }

    /**
     * Makes both the local directory and the target canonical, which resolves "..", and requires
     * the target to lie below the directory. Any IOException counts as outside.
     */
    private boolean isInsideLocalPath(File target) {
        try {
            String base = new File(fileEntity.getLocalPath() + File.separator).getCanonicalPath();
            // The trailing separator keeps siblings with the same prefix out: with base /a/dl/,
            // the target /a/dl2/x no longer matches, though it would match /a/dl.
            if(!base.endsWith(File.separator)){
                base = base + File.separator;
            }
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes chunks in arrival order through a buffered stream kept open across calls. offset does
     * not choose the write position; it only sets the returned end offset and triggers truncation
     * when it is 0. Any IOException returns offset unchanged.
     */
    private synchronized int writeFileTYTT(byte[] data, int offset) {
        boolean isexists = true;
        if(!isInsideLocalPath(file)){
            return offset;
        }
        try {
            if(!file.exists()){
                isexists = false;
                new File(fileEntity.getLocalPath()).mkdirs();
                file.createNewFile();
            }
            if(isexists && offset == 0){
                file.delete();
                file.createNewFile();
            }
            if(fileOutputStream == null) {
                // The stream opens without append mode, so opening it empties the file before the
                // first write.
                fileOutputStream = new FileOutputStream(file);
            }
            if(bufferedOutputStream == null){
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            }
            bufferedOutputStream.write(data);
            bufferedOutputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return offset;
        } catch (IOException e) {
            e.printStackTrace();
            return offset;
        }
        return offset+data.length;

    }

    /**
     * Creates the directory and file if missing, seeks to offset and writes the chunk, returning
     * offset plus the chunk length. A path outside the local directory or an IOException returns
     * offset itself, which onRepIMFilePullData treats as failure.
     */
    private synchronized long writeRandomFile(byte[] data, int offset) {
        boolean isexists = true;
        if(!isInsideLocalPath(file)){
            return offset;
        }
        try {
            if(!file.exists()){
                isexists = false;
                new File(fileEntity.getLocalPath()).mkdirs();
                file.createNewFile();
            }
            // a download starting at offset 0 begins with an empty file
            if(isexists && offset == 0){
                file.delete();
                file.createNewFile();
            }
            // The handle stays open between chunks; only closeRandomAccessFile releases it.
            if(randomAccessFile == null){
                randomAccessFile = new RandomAccessFile(file, "rw");
            }
            // Seeking before each write lets chunks land at any offset, including one that
            // rewrites bytes already on disk.
            randomAccessFile.seek(offset);

            randomAccessFile.write(data);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return offset;
        } catch (IOException e) {
            e.printStackTrace();
            return offset;
        }
        // fileDownloadSize moves only after a write succeeds, so a failed chunk never raises
        // progress.
        fileDownloadSize = offset+data.length;
        return fileDownloadSize;

    }


    /**
     * Setting the field to null makes the next writeRandomFile reopen the file and lets onLoginOk
     * run its length check again.
     */
    private void closeRandomAccessFile(){
        try {
            if (null != randomAccessFile) {
                randomAccessFile.close();
                randomAccessFile = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the buffered stream before the underlying file stream, and sets both to null so
     * writeFileTYTT would reopen them.
     */
    private void closeOutputStreamTTTT(){
        try {
            if (null != bufferedOutputStream) {
                bufferedOutputStream.close();
                bufferedOutputStream = null;
            }
            if (null != fileOutputStream) {
                fileOutputStream.close();
                fileOutputStream = null;
            }
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Closes the file, disconnects, stores STATUS_SUCCESS on the message record when one exists,
     * and then reports success, in that order.
     */
    private void finishDownloadFile() {
        logger.e("---observer---finishDownloadFile");
        closeRandomAccessFile();
        if(fileSocketManager != null){
            // 断开链接
            fileSocketManager.disconnectMsgServer();
        }
        // The record is looked up by the entity's _Id; with no record, the download still
        // completes and reports success.
        FileMessage fileMessage = (FileMessage)dbInterface.getMessageById(fileEntity.get_Id());
        logger.e("--offset--" + fileEntity.getName());
        if(fileMessage != null){
            FileContentEntity fileContentEntity = fileMessage.getContentEntity();
            fileContentEntity.fileStstus = STATUS_SUCCESS;
            fileMessage.setContentEntity(fileContentEntity);
            dbInterface.insertOrUpdateMessage(fileMessage);
        }
        notifySuccess();

    }

    /**
     * The delayed stop task uses this to store STATUS_CANCELLED; the finish and fail paths repeat
     * the same lookup and update inline.
     */
    private void updateDBStatus(int status) {
        FileMessage fileMessage = (FileMessage)dbInterface.getMessageById(fileEntity.get_Id());

        if(fileMessage != null){
            FileContentEntity fileContentEntity = fileMessage.getContentEntity();
            fileContentEntity.fileStstus = status;
            fileMessage.setContentEntity(fileContentEntity);
            dbInterface.insertOrUpdateMessage(fileMessage);
        }
    }

    /**
     * Returns early once getStatus reports success or cancellation, so a late socket callback
     * after a finish or stop neither overwrites the stored status nor reports failure. Otherwise
     * it stores STATUS_FAILED, disconnects, closes the file and reports failure.
     */
    private void failDownloadFile(){
        logger.e("---observer---failDownloadFile");
        // 1.更新DB
        if(getStatus() == STATUS_SUCCESS || getStatus() == STATUS_CANCELLED){
            return;
        }
        FileMessage fileMessage = (FileMessage)dbInterface.getMessageById(fileEntity.get_Id());

        if(fileMessage != null){
            FileContentEntity fileContentEntity = fileMessage.getContentEntity();
            fileContentEntity.fileStstus = STATUS_FAILED;
            fileMessage.setContentEntity(fileContentEntity);
            dbInterface.insertOrUpdateMessage(fileMessage);
        }

        fileSocketManager.disconnectMsgServer();
        closeRandomAccessFile();
        // 2.广播状态变化
        notifyFailed();

    }

    /**
     * Records failure only in memory and in the stored message; unlike failDownloadFile, it does
     * not disconnect, close the file or notify anyone.
     */
    public void fileFail(){
        logger.e("---observer---fileNone");
        mStatus = STATUS_FAILED;
        FileMessage fileMessage = (FileMessage)dbInterface.getMessageById(fileEntity.get_Id());
        if(fileMessage != null){
            FileContentEntity fileContentEntity = fileMessage.getContentEntity();
            fileContentEntity.fileStstus = STATUS_FAILED;
            fileMessage.setContentEntity(fileContentEntity);
            dbInterface.insertOrUpdateMessage(fileMessage);
        }

    }

    /**
     * check whether the local file has the expected size
     * @param fileEntity
     */
    public boolean isfileFinish(FileEntity fileEntity){
        File file =new File(fileEntity.getLocalPath(),fileEntity.getName());

        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // available() on a newly opened file stream is taken as the file's length and compared
            // with the entity size. A missing file or a read error prints the trace and returns
            // false.
            int len = inputStream.available();
            if(len == fileEntity.getSize()){
                return true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    // key methods
    public int getLoginId() {
		return loginId;
	}

	public void setLoginId(int loginId) {
        logger.d("login#setLoginId -> loginId:%d", loginId);
        this.loginId = loginId;
	}

    @Override
    public long getProgress() {
        return fileDownloadSize;
    }

    @Override
    public long getTotal() {
        return 0;
    }

    /**
     * Ignored while a download is running. Incrementing stopSeq makes any pending stop task skip
     * its cancel steps. For example, stop posts seq 1; a start within 500 ms sets stopSeq to 2, so
     * that task only disconnects the old manager and returns.
     */
    @Override
    public synchronized void start() {
        logger.d("====== start =======");
        if(!isDownloading()){
            stopSeq++;
            startDownloadFile();
        }
    }

    @Override
    public synchronized void stop() {
        logger.d("===== stop ===== ");
        // The cancelled status takes effect at once, before the delayed task runs, so
        // reqIMFilePullData stops sending requests right away.
        mStatus = STATUS_CANCELLED;
        final FileSocketManager stoppedManager = fileSocketManager;
        final int seq = ++stopSeq;
        // new Handler() binds to the calling thread's Looper, so stop must run on a thread that
        // has one, and the task later runs on that same thread.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                logger.d("post stop ");
                // The captured manager is disconnected even when the sequence check below returns,
                // because by then a later start has already replaced fileSocketManager.
                if(stoppedManager != null){
                    // 断开链接
                    stoppedManager.disconnectMsgServer();
                }
                // Only the most recent start or stop lets the task close the file, store
                // STATUS_CANCELLED and report the cancel.
                if(seq != stopSeq){
                    return;
                }
                closeRandomAccessFile();
                updateDBStatus(STATUS_CANCELLED); //db
                notifyCancel();   // ui call
            }
        },500);
    }


    public void buildFileStatusMsg(int status) {
        FileMessage fileMessage = (FileMessage)dbInterface.getMessageById(fileEntity.get_Id());
        if(fileMessage != null){
            int loginId = IMLoginManager.instance().getLoginId();
            if(loginId != fileMessage.getFromId()){
                if(fileMessage.getMsgType() != DBConstant.MSG_TYPE_GROUP_FILE && fileMessage.getMsgFlag() > 0){


                }
            }

        }
    }

}
