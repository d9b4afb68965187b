/*
 * A CDFile is one file entry taking part in a cloud-disk transfer. It carries the local path,
 * target folder, name, MIME type, size and download URL, and it returns a shared factory that
 * builds a CDFileUploader or CDFileDownloader for it. An entry can come from a local path, in
 * which case name, type and size are read from disk at construction. It can also come from a
 * CloudFile through asCDFile, which derives a local cache path and copies the remote metadata in.
 * The unique ID starts as the local path, and the helper matches queued transfers by that ID.
 */
package com.alvedex.android.clouddisk.file;

import android.content.Context;

import com.alvedex.android.clouddisk.app.CDApplication;
import com.alvedex.android.clouddisk.bean.CloudFile;
import com.alvedex.android.clouddisk.interfaces.ICloud;
import com.alvedex.android.libs.file.filetransfer.AbsFileModel;
import com.alvedex.android.libs.file.filetransfer.FileModel;
import com.alvedex.android.libs.file.filetransfer.FileModelFactory;
import com.alvedex.android.libs.file.filetransfer.IFileTransfer;
import com.alvedex.android.libs.util.FileOpenUtil;
import com.alvedex.android.libs.util.FileUtil;

import java.io.File;

public class CDFile extends AbsFileModel implements ICloud {
    /**
     * Every CDFile shares this single factory. Each method casts the model back to CDFile, so it
     * only works when handed CDFile instances.
     */
    private static final FileModelFactory sFileModelFactory = new FileModelFactory() {
        @Override
        public IFileTransfer newUploader(Context context, FileModel file) {
            return new CDFileUploader(context, (CDFile) file);
        }

        @Override
        public IFileTransfer newDownloader(Context context, FileModel file) {
            return new CDFileDownloader(context, (CDFile) file);
        }
    };
    /**
     * This stays 0 unless setCreateTime is called, because no constructor sets it.
     */
    private long createTime;
    String folderId;
    String fileName;
    String fileType;
    String uniqueID;
    String localPath;
    long fileSize;
    String url; // 文件下载地址
    /**
     * asCDFile sets this link to the remote file. The downloader reads the file ID from it, so a
     * download needs it to be non-null.
     */
    CloudFile cloudFile;

    public CDFile(String localPath, String folderId) {
        // new File throws NullPointerException on a null path, so localPath must be non-null.
        File file = new File(localPath);
        this.localPath = localPath;
        this.folderId = folderId;
        this.fileName = FileUtil.getFileName(localPath);
        this.fileType = FileOpenUtil.getMIMEType(file);
        uniqueID = String.valueOf(localPath);
        // File.length() returns 0 when nothing exists at the path yet, as with a download target
        // that has not been fetched.
        this.fileSize = file.length();
    }

    /**
     * Same as the other constructor, but the display name comes from the caller rather than from
     * the path.
     */
    public CDFile(String localPath, String fileName, String folderId) {
        File file = new File(localPath);
        this.localPath = localPath;
        this.folderId = folderId;
        this.fileName = fileName;
        this.fileType = FileOpenUtil.getMIMEType(file);
        uniqueID = String.valueOf(localPath);
        this.fileSize = file.length();
    }

    @Override
    public String toString() {
        return "CDFile{" +
                "createTime=" + createTime +
                ", folderId='" + folderId + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileType='" + fileType + '\'' +
                ", uniqueID='" + uniqueID + '\'' +
                ", localPath='" + localPath + '\'' +
                ", fileSize=" + fileSize +
                ", url='" + url + '\'' +
                ", cloudFile=" + cloudFile +
                '}';
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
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

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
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

    public CloudFile getCloudFile() {
        return cloudFile;
    }

    public void setCloudFile(CloudFile cloudFile) {
        this.cloudFile = cloudFile;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public String getId() {
        return uniqueID;
    }

    @Override
    public String getName() {
        return fileName;
    }

    /**
     * Builds mFilePath + fileId + "_" + name after FileUtil.replaceFileName. For example, fileId
     * abc and name a.txt give mFilePath + "abc_a.txt", so two cloud files with the same name get
     * different paths.
     */
    public static String buildFilePath(CloudFile cloudFile){
        return CDApplication.mFilePath + cloudFile.getFileId() + "_" + FileUtil.replaceFileName(cloudFile.getFileName());
    }

    public static CDFile asCDFile(CloudFile cloudFile){
        // The local copy usually does not exist yet, so the size read in the constructor is 0.
        // setSize below replaces it with the cloud size.
        CDFile cdFile = new CDFile(buildFilePath(cloudFile), cloudFile.getFileName(), cloudFile.getFolderId());
        // The file ID is kept as an extra variable as well as through the attached CloudFile.
        cdFile.putVar("fileId", cloudFile.getFileId());
        cdFile.setUrl(cloudFile.getDownloadUrl());
        cdFile.setSize(cloudFile.getFileSize());
        cdFile.setCloudFile(cloudFile);
        return cdFile;
    }
}
