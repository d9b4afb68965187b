/*
 * Models a workflow attachment for the shared file-transfer library, carrying user name, local
 * path, file name, MIME type, size and server document id. The static factory turns an AttachFile
 * into an OAFileUploader or OAFileDownloader, which read these fields to move the file. An upload
 * model starts without a document id and receives one from the uploader on success, while convert
 * builds a download model from a server Attachment.
 */
package com.alvedex.android.workflow.file;

import android.content.Context;

import com.alvedex.android.libs.file.filetransfer.AbsFileModel;
import com.alvedex.android.libs.file.filetransfer.FileModel;
import com.alvedex.android.libs.file.filetransfer.FileModelFactory;
import com.alvedex.android.libs.file.filetransfer.IFileTransfer;
import com.alvedex.android.libs.util.FileOpenUtil;
import com.alvedex.android.libs.util.FileUtil;
import com.alvedex.android.workflow.app.OAApplication;
import com.alvedex.android.workflow.bean.Attachment;

public class AttachFile extends AbsFileModel {
    /**
     * One factory is shared by all instances; it casts the given FileModel to AttachFile, so
     * handing it another model type throws ClassCastException.
     */
    private static final FileModelFactory sFileModelFactory = new FileModelFactory() {
        @Override
        public IFileTransfer newUploader(Context context, FileModel fileModel) {
            return new OAFileUploader(context, (AttachFile) fileModel);
        }

        @Override
        public IFileTransfer newDownloader(Context context, FileModel fileModel) {
            return new OAFileDownloader(context, (AttachFile) fileModel);
        }
    };
    String uniqueID;
    String userName;
    String localPath;
    String fileName;
    String fileType;
    long fileSize;
    String documentId;

    public AttachFile(String userName, String localPath, String fileName, String documentId) {
        this.userName = userName;
        this.localPath = localPath;
        this.fileName = fileName;
        this.fileType = FileOpenUtil.getMIMEType(localPath);
        this.documentId = documentId;
        // When documentId is null, Java string concatenation appends the text "null" to the path.
        this.uniqueID = localPath + documentId; // 准备上传的文档没有document id
    }

    /**
     * Upload-side constructor: the file name comes from the path, documentId stays null until set,
     * and the id part of uniqueID is productParamId.
     */
    public AttachFile(String userName, String localPath, String productParamId, long fileSize) {
        this.userName = userName;
        this.localPath = localPath;
        this.fileName = FileUtil.getFileName(localPath);
        this.fileType = FileOpenUtil.getMIMEType(localPath);
        this.uniqueID = localPath + productParamId;
        this.fileSize = fileSize;
    }

    public String getUserName() {
        return userName;
    }

    public String getFileType() {
        return fileType;
    }

    @Override
    public String getUniqueID() {
        return uniqueID;
    }

    @Override
    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }

    @Override
    public long getSize() {
        return fileSize;
    }

    @Override
    public void setSize(long size) {
        this.fileSize = size;
    }

    /**
     * No URL is kept; the transfers locate the file by local path, name and document id instead,
     * so setUrl drops its argument.
     */
    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public void setUrl(String url) {

    }

    @Override
    public String getLocalPath() {
        return localPath;
    }

    @Override
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public FileModelFactory getFileModelFactory() {
        return sFileModelFactory;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    public String getDocumentId() {
        return documentId;
    }

    /**
     * Joins OAApplication.mAttachmentFilePath, the document id, an underscore and the replaced
     * file name, so two attachments with the same name get different paths; for document id 42 the
     * tail is 42_ followed by the replaced name.
     */
    public static String buildFilePath(Attachment attachment) {
        return OAApplication.mAttachmentFilePath + attachment.getDocumentId() + "_" + FileUtil.replaceFileName(attachment.getFileName());
    }

    public static AttachFile convert(String username, Attachment attachment) {
        String filePath = buildFilePath(attachment);
        AttachFile attachFile = new AttachFile(username, filePath, attachment.getFileName(), attachment.getDocumentId());
        // The document-id constructor takes no size, so the server's size is set afterwards.
        attachFile.setSize(attachment.getFileSize());
        return attachFile;
    }
}
