/*
 * Callbacks a transfer delivers for its file: ready, start, throttled progress, and the success,
 * failure or cancel outcomes.
 */
package com.alvedex.android.libs.file.filetransfer;

public interface IFileTransferListener<E extends FileModel>  {


    public void onReady(E file);

    public void onStart(E file);

    public void onUpdate(E file, long byteWitten, long totalSize);

    public void onFailure(E file, int errCode, String errMsg);

    public void onSuccess(E file);

    public void onCancelled(E file);

}
