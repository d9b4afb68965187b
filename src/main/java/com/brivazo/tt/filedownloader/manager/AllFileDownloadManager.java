/*
 * Single shared manager whose transfer factory turns each FileModel into an IMFileDownloader and
 * logs the model's file name and unique ID. The instance is created on the first getInstance call
 * and reused after that; the private constructor leaves getInstance as the only way to obtain it.
 */
package com.brivazo.tt.filedownloader.manager;

import com.brivazo.tt.filetransfer.BaseFileTransferManager;
import com.brivazo.tt.filetransfer.FileModel;
import com.brivazo.tt.filetransfer.IFileTransfer;
import com.alvedex.android.libs.util.Logger;

public class AllFileDownloadManager extends BaseFileTransferManager {

    private AllFileDownloadManager(){

    }

    private static AllFileDownloadManager ourInstance = null;

    public static  AllFileDownloadManager getInstance() {
        if(null == ourInstance){
            ourInstance = new AllFileDownloadManager();
        }
        return ourInstance;
    }

    Logger logger = Logger.getLogger(AllFileDownloadManager.class);
    @Override
    protected IFileTransfer createTransfer(FileModel model) {
        logger.d("createTransfer:" + model.getFileName() + "  id:" + model.getUniqueID());
        return new IMFileDownloader(model);
    }

}
