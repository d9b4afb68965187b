/*
 * Builds a file's upload or download transfer; each manager calls one of the two.
 */
package com.alvedex.android.libs.file.filetransfer;

import android.content.Context;

public interface FileModelFactory {

    public IFileTransfer newUploader(Context context, FileModel p);
    public IFileTransfer newDownloader(Context context, FileModel p);
}
