/*
 * Serializable holder for one cloud-disk file, exposed through ICloud as getId, getName and
 * getCreateTime. getId returns fileId and getName returns fileName, so code working through ICloud
 * sees the same values as the plain getters. toString lists all six fields.
 */
package com.alvedex.android.clouddisk.bean;

import com.alvedex.android.clouddisk.interfaces.ICloud;

import java.io.Serializable;

/**
 * One file entry of a cloud-disk listing or upload reply. Its ICloud id is fileId, its name fileName.
 */
public class CloudFile implements ICloud, Serializable {
    private String fileId;
    private String fileName;
    private String folderId;
    private long fileSize;
    private long createTime;
    private String downloadUrl;

    @Override
    public String toString() {
        return "CloudFile{" +
                "fileId='" + fileId + '\'' +
                ", fileName='" + fileName + '\'' +
                ", folderId='" + folderId + '\'' +
                ", fileSize=" + fileSize +
                ", createTime=" + createTime +
                ", downloadUrl='" + downloadUrl + '\'' +
                '}';
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @Override
    public long getCreateTime() {
        return createTime;
    }

    @Override
    public String getId() {
        // The ICloud id is the file id, the same value getFileId returns.
        return fileId;
    }

    @Override
    public String getName() {
        return fileName;
    }
}
