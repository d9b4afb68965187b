package com.brivazo.tt.filetransfer;

/**
 * Callbacks run on the notifying thread while the transfer's listener lock is held.
 */
public interface IFileTransferListener {

    /**
     * Fired before onStart, when the transfer enters READY.
     */
    public void onReady(FileModel file);
    /**
     * 开始下载
     */
    void onStart(FileModel file);

    /**
     * 更新下载进度
     *
     * @param pos   当前下载的大小
     * @param total 总大小
     */
    void onUpdate(FileModel file, long pos, long total);

    /**
     * 下载失败
     */
    void onFailure(FileModel file);

    /**
     * 下载成功
     */
    void onSuccess(FileModel file);

    /**
     * 取消下载
     */
    void onCancelled(FileModel file);
}
