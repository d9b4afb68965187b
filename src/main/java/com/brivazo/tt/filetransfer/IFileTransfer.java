/*
 * Contract for one file transfer: progress, status, listener registration, and start/stop control;
 * BaseFileTransfer implements the listener and status parts.
 */
package com.brivazo.tt.filetransfer;

public interface IFileTransfer {

    /**
     * BaseFileTransfer starts at NONE, and its notify methods move it to READY, DOWNLOADING,
     * SUCCESS, CANCELLED or FAILED.
     */
    public static final int STATUS_NONE = 0xFF00;
    public static final int STATUS_READY = 0xFF01;
    public static final int STATUS_DOWNLOADING = 0xFF02;
    public static final int STATUS_PAUSE = 0xFF03;
    public static final int STATUS_CANCELLING = 0xFF04;
    public static final int STATUS_CANCELLED = 0xFF05;
    public static final int STATUS_FAILED = 0xFF06;
    public static final int STATUS_SUCCESS = 0xFF07;

    /**
     * 获取下载进度
     */
    long getProgress();

    /**
     * 总大小
     */
    long getTotal();

    /**
     * 获取当前状态
     */
    int getStatus();


    /**
     * 添加下载监听器
     */
    void addListener(IFileTransferListener listener);

    /**
     * 删除下载事件监听器
     */
    void removeListener(IFileTransferListener listener);

    /**
     * 获取监听的数量
     */
    int getListenerCount();


    /**
     * 开始或者恢复下载
     */
    void start();

    /**
     * 停止下载
     */
    void stop();

    /**
     * True while the transfer is pending or running; BaseFileTransfer counts READY and
     * DOWNLOADING.
     */
    boolean isDownloading();
}
