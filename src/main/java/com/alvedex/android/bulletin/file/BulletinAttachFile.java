/*
 * Models one bulletin attachment as a transferable file tied to a local path and a document ID.
 * Construction reads the MIME type and size from the path on disk and takes the unique ID from
 * hashCode(). The shared factory yields a BulletinFileDownloader and no uploader, so these files
 * are only downloaded. The static helpers turn a BulletinAttsEntity into a model whose path sits
 * in BulletinApplication.mFilePath, which initCacheFolder must have set first.
 */
package com.alvedex.android.bulletin.file;

import android.content.Context;

import com.alvedex.android.bulletin.app.BulletinApplication;
import com.alvedex.android.bulletin.bean.BulletinDetail;
import com.alvedex.android.libs.file.filetransfer.AbsFileModel;
import com.alvedex.android.libs.file.filetransfer.FileModel;
import com.alvedex.android.libs.file.filetransfer.FileModelFactory;
import com.alvedex.android.libs.file.filetransfer.IFileTransfer;
import com.alvedex.android.libs.util.FileOpenUtil;
import com.alvedex.android.libs.util.FileUtil;

import java.io.File;

public class BulletinAttachFile extends AbsFileModel {
    String uniqueID;
    long fileSize;
    String localPath;
    String fileName;
    String fileType;
    String documentId;

    public BulletinAttachFile(String localPath, String documentId) {
        File file = new File(localPath);
        this.localPath = localPath;
        this.documentId = documentId;
        this.fileName = FileUtil.getFileName(localPath);
        this.fileType = FileOpenUtil.getMIMEType(file);
        this.uniqueID = String.valueOf(hashCode());
        // File.length() gives 0 for a file that does not exist yet, so an attachment that has not
        // been downloaded starts with size 0.
        this.fileSize = file.length();
    }

    /**
     * Takes the display name from the caller instead of the path, since a built path carries a
     * documentId prefix and a cleaned-up name.
     */
    public BulletinAttachFile(String localPath, String fileName, String documentId) {
        File file = new File(localPath);
        this.localPath = localPath;
        this.documentId = documentId;
        this.fileName = fileName;
        this.fileType = FileOpenUtil.getMIMEType(file);
        this.uniqueID = String.valueOf(hashCode());
        this.fileSize = file.length();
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
     * There is no remote URL, because downloads find the file by documentId, so setUrl ignores its
     * argument.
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

    public String getDocumentId() {
        return documentId;
    }

    public void setDocumentId(String documentId) {
        this.documentId = documentId;
    }

    /**
     * One factory is shared by all instances, and newDownloader casts its argument, so it must be
     * given a BulletinAttachFile.
     */
    private static final FileModelFactory sFileModelFactory = new FileModelFactory() {
        @Override
        public IFileTransfer newUploader(Context context, FileModel fileModel) {
            return null;
        }

        @Override
        public IFileTransfer newDownloader(Context context, FileModel fileModel) {
            return new BulletinFileDownloader(context, (BulletinAttachFile) fileModel);
        }
    };

    /**
     * 通过附件信息bean构造文件存储路径
     *
     * @param bulletinDetail 公告附件信息
     * @return 本地存储路径
     */
    public static String buildFilePath(BulletinDetail.BulletinAttsEntity bulletinDetail) {
        // 路径：档案目录+文档Id(documentId)+"_"+文件名
        return BulletinApplication.mFilePath + bulletinDetail.getDocumentId() + "_" + FileUtil.replaceFileName(bulletinDetail.getFileName());
    }

    /**
     * BulletinAttsEntity->BulletinAttachFile
     *
     * @param bulletinDetail 公告附件信息
     * @return 附件文件模型
     */
    public static BulletinAttachFile asBulletinAttachFile(BulletinDetail.BulletinAttsEntity bulletinDetail) {
        // Example: with mFilePath "/c/bulletin/file/", documentId "42" and name "a.pdf" left as is
        // by replaceFileName, the path is "/c/bulletin/file/42_a.pdf", while the model keeps
        // "a.pdf" as its name.
        BulletinAttachFile bulletinAttachFile = new BulletinAttachFile(buildFilePath(bulletinDetail), bulletinDetail.getFileName(), bulletinDetail.getDocumentId());
        // The size comes from the entity because the local file may not exist yet and would report
        // 0.
        bulletinAttachFile.setSize(bulletinDetail.getFileSize());
        return bulletinAttachFile;
    }
}
