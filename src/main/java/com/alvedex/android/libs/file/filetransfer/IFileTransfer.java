/*
 * Contract for one file transfer: lifecycle control, listener registration, status queries and
 * progress, plus the waiting queue and running list BaseFileTransfer uses to limit concurrent
 * transfers.
 */
package com.alvedex.android.libs.file.filetransfer;

import android.support.annotation.NonNull;

import java.util.List;
import java.util.Queue;

public interface IFileTransfer {

    /**
     * Status values are compared only by equality; STATUS_NONE is the state before start.
     */
    static final int STATUS_NONE = 0xff00;
    /** 等待传输状态 */
    static final int STATUS_READY = 0xff01;
    /** 文件开始上传之后，上传过程中 */
    static final int STATUS_START = 0xff02;
    /** 暂停上传 */
    static final int STATUS_PAUSE = 0xff03;
    /** 上传取消 */
    static final int STATUS_CANCEL = 0xff05;
    /** 上传失败 */
    static final int STATUS_FAILED = 0xff06;
    /** 上传成功 */
    static final int STATUS_SUCCESS = 0xff07;

    /**
     * Transfers limited together must return the same queue and list, since transferNext moves a
     * queued transfer into the running list of the transfer that finished.
     */
    @NonNull
    public Queue<IFileTransfer> getWaitingQueue();

    @NonNull
    public List<IFileTransfer> getTransferingList();

    public FileModel getFile();


    public void start();

    public void stop();
    public void onStart();

    public void addListener(IFileTransferListener listener);

    public void removeListener(IFileTransferListener listener);

    public int getListenerCount();

    public boolean isTransferReady();

    public boolean isTransfering();

    public boolean isTransferSuccess();

    public boolean isTransferFailed();

    public boolean isTransferCancel();

    public int getStatus();

    public long getTotal() ;

    public long getProgress() ;
}
