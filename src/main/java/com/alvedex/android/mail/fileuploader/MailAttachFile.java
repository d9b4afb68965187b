/*
 * Wraps an AttachmentModel as a transferable file model. Most getters and setters read or write
 * the attachment's name, remote path and size directly. The local save path, unique id and user
 * name are held on this object. The shared factory hands the same object to MailFileUploader or
 * MailFileDownloader, which then perform the transfer.
 */
package com.alvedex.android.mail.fileuploader;

import android.content.Context;

import com.alvedex.android.libs.file.filetransfer.AbsFileModel;
import com.alvedex.android.libs.file.filetransfer.FileModel;
import com.alvedex.android.libs.file.filetransfer.FileModelFactory;
import com.alvedex.android.libs.file.filetransfer.IFileTransfer;
import com.alvedex.android.libs.util.FileUtil;
import com.alvedex.android.mail.common.AppHelper;
import com.alvedex.android.mail.filedownloader.MailFileDownloader;
import com.alvedex.android.mail.model.AttachmentModel;

import java.io.File;

public class MailAttachFile extends AbsFileModel {
    AttachmentModel mAttachmentModel;
    /**
     * One factory instance is shared by every attachment. Both methods cast the given model to
     * MailAttachFile, so passing any other FileModel type throws ClassCastException.
     */
    private static final FileModelFactory sFileModelFactory = new FileModelFactory() {
        @Override
        public IFileTransfer newUploader(Context context, FileModel file) {
            return new MailFileUploader(context, (MailAttachFile)file);
        }

        @Override
        public IFileTransfer newDownloader(Context context, FileModel file) {
            return new MailFileDownloader(context, (MailAttachFile)file);
        }
    };

    String uniqueId;
    String localPath;
    String mUserName;

    public MailAttachFile(Context context,String userName,AttachmentModel attachment){
        this.mUserName = userName;
        this.mAttachmentModel = attachment;
        // The saved file goes in the app's attachment folder, under the attachment name as
        // returned by FileUtil.replaceFileName.
        String default_savafile_path = AppHelper.getInstance().getAttachFilePath(context);
        this.localPath = default_savafile_path + File.separator + FileUtil.replaceFileName(attachment.attachmentName);
        // The id is the decimal text of the hash of localPath, attachFileId, attachmentFile and
        // attachmentPath joined together. It may therefore start with a minus sign, and two
        // attachments with equal values for all four get the same id.
        this.uniqueId = "" + (localPath + mAttachmentModel.attachFileId + mAttachmentModel.attachmentFile + mAttachmentModel.attachmentPath).hashCode();
    }

    public void setUserName(String userName){
        this.mUserName = userName;
    }

    public String getUserName(){
        return this.mUserName;
    }

    /**
     * This constructor leaves localPath, uniqueId and the user name null until the matching
     * setters are called.
     */
    public MailAttachFile(AttachmentModel attMent){
        this.mAttachmentModel = attMent;
    }

    public AttachmentModel getAttachmentModel(){
        return mAttachmentModel;
    }

    @Override
    public String getLocalPath() {
        return this.localPath;
    }

    @Override
    public String getUrl() {
        // The remote URL is the attachment's attachmentPath, which MailFileUploader overwrites
        // with the server's file path after a successful upload.
        return this.mAttachmentModel.attachmentPath;
    }

    @Override
    public void setSize(long size) {
        this.mAttachmentModel.attachmentSize = size;
    }

    @Override
    public long getSize() {
        return this.mAttachmentModel.attachmentSize;
    }

    @Override
    public void setUniqueID(String uniqueID) {
        this.uniqueId = uniqueID;
    }

    @Override
    public String getUniqueID() {
        return this.uniqueId;
    }

    @Override
    public String getFileName() {
        return this.mAttachmentModel.attachmentName;
    }

    @Override
    public void setUrl(String url) {
        this.mAttachmentModel.attachmentPath = url;
    }

    @Override
    public void setLocalPath(String path) {
        this.localPath = path;
    }

    @Override
    public FileModelFactory getFileModelFactory() {
        return sFileModelFactory;
    }


}
